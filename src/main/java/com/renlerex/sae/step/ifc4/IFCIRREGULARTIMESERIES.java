/*
 * Holds the list of values of an irregular time series, read from position 8 after the base time
 * series attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCIRREGULARTIMESERIES extends IFCTIMESERIES {
	protected List<IFCIRREGULARTIMESERIESVALUE> Values;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Values = at(a, 8, List.class);
	}
}
