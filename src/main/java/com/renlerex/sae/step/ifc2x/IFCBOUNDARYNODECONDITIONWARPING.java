/*
 * Adds a warping stiffness at index 7, after the Name at 0 and the six node stiffness values at 1
 * to 6.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCBOUNDARYNODECONDITIONWARPING extends IFCBOUNDARYNODECONDITION {
	protected IFCWARPINGMOMENTMEASURE WarpingStiffness;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WarpingStiffness = at(a, 7, IFCWARPINGMOMENTMEASURE.class);
	}
}
