/*
 * Holds the assigned units as a raw vector read from position 0, returned by the getter as stored.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCUNITASSIGNMENT extends SuperRoot {
	protected IFCUNIT_VECTOR Units;

	public IFCUNIT_VECTOR getUnits() {
		return Units;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Units = at(a, 0, IFCUNIT_VECTOR.class);
	}
}
