/*
 * Adds a parent boundary at position 9; the inner boundary list is transient and not filled by
 * setAllAttributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELSPACEBOUNDARY1STLEVEL extends IFCRELSPACEBOUNDARY {
	protected IFCRELSPACEBOUNDARY1STLEVEL ParentBoundary;
	protected transient List<IFCRELSPACEBOUNDARY1STLEVEL> InnerBoundaries;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ParentBoundary = at(a, 9, IFCRELSPACEBOUNDARY1STLEVEL.class);
	}
}
