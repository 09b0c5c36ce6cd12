/*
 * Adds a list of timestamped values, read from position 8 once the time series parent has filled
 * its own attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCIRREGULARTIMESERIES extends IFCTIMESERIES {
	protected IFCIRREGULARTIMESERIESVALUE_VECTOR Values;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Values = at(a, 8, IFCIRREGULARTIMESERIESVALUE_VECTOR.class);
	}
}
