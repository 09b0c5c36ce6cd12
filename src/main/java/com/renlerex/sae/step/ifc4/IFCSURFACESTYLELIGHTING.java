/*
 * Lighting element of a surface style made of four RGB colours read from positions 0 to 3 in
 * declaration order.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACESTYLELIGHTING extends IFCPRESENTATIONITEM implements IFCSURFACESTYLEELEMENTSELECT {
	protected IFCCOLOURRGB DiffuseTransmissionColour;
	protected IFCCOLOURRGB DiffuseReflectionColour;
	protected IFCCOLOURRGB TransmissionColour;
	protected IFCCOLOURRGB ReflectanceColour;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// All four colours share one type, so only the index decides which field each value lands
		// in: diffuse transmission, diffuse reflection, transmission, then reflectance.
		DiffuseTransmissionColour = at(a, 0, IFCCOLOURRGB.class);
		DiffuseReflectionColour = at(a, 1, IFCCOLOURRGB.class);
		TransmissionColour = at(a, 2, IFCCOLOURRGB.class);
		ReflectanceColour = at(a, 3, IFCCOLOURRGB.class);
	}
}
