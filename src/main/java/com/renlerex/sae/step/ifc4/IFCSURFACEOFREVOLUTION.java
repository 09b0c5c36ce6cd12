/*
 * Swept surface that reads its rotation axis placement from position 2, after the profile and
 * placement.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACEOFREVOLUTION extends IFCSWEPTSURFACE {
	protected IFCAXIS1PLACEMENT AxisPosition;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AxisPosition = at(a, 2, IFCAXIS1PLACEMENT.class);
	}
}
