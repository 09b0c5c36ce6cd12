/*
 * Static load of single forces and torques: positions 1 to 3 become the X, Y and Z forces and 4 to
 * 6 the matching moments, and the warping subtype then reads position 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADSINGLEFORCE extends IFCSTRUCTURALLOADSTATIC {
	protected IFCFORCEMEASURE ForceX;
	protected IFCFORCEMEASURE ForceY;
	protected IFCFORCEMEASURE ForceZ;
	protected IFCTORQUEMEASURE MomentX;
	protected IFCTORQUEMEASURE MomentY;
	protected IFCTORQUEMEASURE MomentZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ForceX = at(a, 1, IFCFORCEMEASURE.class);
		ForceY = at(a, 2, IFCFORCEMEASURE.class);
		ForceZ = at(a, 3, IFCFORCEMEASURE.class);
		MomentX = at(a, 4, IFCTORQUEMEASURE.class);
		MomentY = at(a, 5, IFCTORQUEMEASURE.class);
		MomentZ = at(a, 6, IFCTORQUEMEASURE.class);
	}
}
