/*
 * Adds a corresponding boundary at position 10; the Corresponds list is transient, and
 * setAllAttributes leaves it unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELSPACEBOUNDARY2NDLEVEL extends IFCRELSPACEBOUNDARY1STLEVEL {
	protected IFCRELSPACEBOUNDARY2NDLEVEL CorrespondingBoundary;
	protected transient List<IFCRELSPACEBOUNDARY2NDLEVEL> Corresponds;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CorrespondingBoundary = at(a, 10, IFCRELSPACEBOUNDARY2NDLEVEL.class);
	}
}
