/*
 * Holds the list of units read from position 0; getUnits returns that list itself, which is null
 * until setAllAttributes has run.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCUNITASSIGNMENT extends SuperRoot {
	protected List<IFCUNIT> Units;

	public List<IFCUNIT> getUnits() {
		return Units;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Units = at(a, 0, List.class);
	}
}
