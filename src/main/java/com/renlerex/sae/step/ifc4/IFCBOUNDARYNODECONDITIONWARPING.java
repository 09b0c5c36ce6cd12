/*
 * Node boundary condition that also holds a warping stiffness, read from position 7 after the six
 * inherited stiffness values.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOUNDARYNODECONDITIONWARPING extends IFCBOUNDARYNODECONDITION {
	protected IFCWARPINGSTIFFNESSSELECT WarpingStiffness;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WarpingStiffness = at(a, 7, IFCWARPINGSTIFFNESSSELECT.class);
	}
}
