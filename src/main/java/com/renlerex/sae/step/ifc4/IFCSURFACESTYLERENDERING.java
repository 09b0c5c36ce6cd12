/*
 * Extends the shading style with rendering detail: the shading step reads the surface colour and
 * transparency from positions 0 and 1, so this class starts at 2, with five colour-or-factor
 * values at 2 to 6, the specular highlight at 7 and the reflectance method at 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACESTYLERENDERING extends IFCSURFACESTYLESHADING {
	protected IFCCOLOURORFACTOR DiffuseColour;
	protected IFCCOLOURORFACTOR TransmissionColour;
	protected IFCCOLOURORFACTOR DiffuseTransmissionColour;
	protected IFCCOLOURORFACTOR ReflectionColour;
	protected IFCCOLOURORFACTOR SpecularColour;
	protected IFCSPECULARHIGHLIGHTSELECT SpecularHighlight;
	protected IFCREFLECTANCEMETHODENUM ReflectanceMethod;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// The five colour values share one type, so only their index decides which field each
		// lands in.
		DiffuseColour = at(a, 2, IFCCOLOURORFACTOR.class);
		TransmissionColour = at(a, 3, IFCCOLOURORFACTOR.class);
		DiffuseTransmissionColour = at(a, 4, IFCCOLOURORFACTOR.class);
		ReflectionColour = at(a, 5, IFCCOLOURORFACTOR.class);
		SpecularColour = at(a, 6, IFCCOLOURORFACTOR.class);
		SpecularHighlight = at(a, 7, IFCSPECULARHIGHLIGHTSELECT.class);
		ReflectanceMethod = at(a, 8, IFCREFLECTANCEMETHODENUM.class);
	}
}
