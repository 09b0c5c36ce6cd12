/*
 * Shading style extended with full rendering data. After the parent reads the surface colour at
 * position 0, this class reads the transparency at 1, five colour-or-factor values at 2 to 6, the
 * specular highlight at 7 and the reflectance method at 8.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSURFACESTYLERENDERING extends IFCSURFACESTYLESHADING {
	protected IFCNORMALISEDRATIOMEASURE Transparency;
	protected IFCCOLOURORFACTOR DiffuseColour;
	protected IFCCOLOURORFACTOR TransmissionColour;
	protected IFCCOLOURORFACTOR DiffuseTransmissionColour;
	protected IFCCOLOURORFACTOR ReflectionColour;
	protected IFCCOLOURORFACTOR SpecularColour;
	protected IFCSPECULARHIGHLIGHTSELECT SpecularHighlight;
	protected IFCREFLECTANCEMETHODENUM ReflectanceMethod;

	public IFCNORMALISEDRATIOMEASURE getTransparency() {
		return Transparency;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Transparency is the only rendering value exposed through a getter.
		Transparency = at(a, 1, IFCNORMALISEDRATIOMEASURE.class);
		DiffuseColour = at(a, 2, IFCCOLOURORFACTOR.class);
		TransmissionColour = at(a, 3, IFCCOLOURORFACTOR.class);
		DiffuseTransmissionColour = at(a, 4, IFCCOLOURORFACTOR.class);
		ReflectionColour = at(a, 5, IFCCOLOURORFACTOR.class);
		SpecularColour = at(a, 6, IFCCOLOURORFACTOR.class);
		// The field is typed by the marker interface, so either a specular exponent or a specular
		// roughness fits here.
		SpecularHighlight = at(a, 7, IFCSPECULARHIGHLIGHTSELECT.class);
		ReflectanceMethod = at(a, 8, IFCREFLECTANCEMETHODENUM.class);
	}
}
