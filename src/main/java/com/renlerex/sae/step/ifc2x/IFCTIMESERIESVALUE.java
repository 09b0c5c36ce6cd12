/*
 * One entry of a time series: a raw vector of values read from position 0 and returned by its
 * getter as stored.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTIMESERIESVALUE extends SuperRoot {
	protected IFCVALUE_VECTOR ListValues;

	public IFCVALUE_VECTOR getListValues() {
		return ListValues;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ListValues = at(a, 0, IFCVALUE_VECTOR.class);
	}
}
