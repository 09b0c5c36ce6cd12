/*
 * Shading element of a surface style: an RGB colour from position 0 and a normalised transparency
 * ratio from position 1, with getters that return the fields as stored and no fallback when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACESTYLESHADING extends IFCPRESENTATIONITEM implements IFCSURFACESTYLEELEMENTSELECT {
	protected IFCCOLOURRGB SurfaceColour;
	protected IFCNORMALISEDRATIOMEASURE Transparency;

	public IFCCOLOURRGB getSurfaceColour() {
		return SurfaceColour;
	}

	public IFCNORMALISEDRATIOMEASURE getTransparency() {
		return Transparency;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SurfaceColour = at(a, 0, IFCCOLOURRGB.class);
		Transparency = at(a, 1, IFCNORMALISEDRATIOMEASURE.class);
	}
}
