/*
 * Basic surface style element holding one RGB surface colour at position 0; the rendering style
 * extends it and continues from position 1.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSURFACESTYLESHADING extends SuperRoot implements IFCSURFACESTYLEELEMENTSELECT {
	protected IFCCOLOURRGB SurfaceColour;

	public IFCCOLOURRGB getSurfaceColour() {
		return SurfaceColour;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SurfaceColour = at(a, 0, IFCCOLOURRGB.class);
	}
}
