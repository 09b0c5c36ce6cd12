/*
 * Holds one row of values as a list read from position 0, whose elements are declared as IFCVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTIMESERIESVALUE extends SuperRoot {
	protected List<IFCVALUE> ListValues;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ListValues = at(a, 0, List.class);
	}
}
