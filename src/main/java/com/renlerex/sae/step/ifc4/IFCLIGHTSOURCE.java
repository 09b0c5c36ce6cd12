/*
 * Base for the light source kinds, reading name, colour, ambient intensity and intensity from
 * positions 0 to 3; each subclass here that reads attributes continues at position 4 or later.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLIGHTSOURCE extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCLABEL Name;
	protected IFCCOLOURRGB LightColour;
	protected IFCNORMALISEDRATIOMEASURE AmbientIntensity;
	protected IFCNORMALISEDRATIOMEASURE Intensity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		LightColour = at(a, 1, IFCCOLOURRGB.class);
		AmbientIntensity = at(a, 2, IFCNORMALISEDRATIOMEASURE.class);
		Intensity = at(a, 3, IFCNORMALISEDRATIOMEASURE.class);
	}
}
