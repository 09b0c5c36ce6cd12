/*
 * Presentation style for surfaces. It reads which side it applies to from position 1, and from
 * position 2 a raw list of style elements such as shading, lighting, refraction or texture styles.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSURFACESTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected IFCSURFACESIDE Side;
	protected IFCSURFACESTYLEELEMENTSELECT_VECTOR Styles;

	public IFCSURFACESTYLEELEMENTSELECT_VECTOR getStyles() {
		return Styles;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Side = at(a, 1, IFCSURFACESIDE.class);
		Styles = at(a, 2, IFCSURFACESTYLEELEMENTSELECT_VECTOR.class);
	}
}
