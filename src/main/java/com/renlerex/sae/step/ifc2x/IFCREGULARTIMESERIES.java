/*
 * Time series with a time step at position 8 and a value vector at 9; positions 0 to 7 are not
 * read here.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCREGULARTIMESERIES extends IFCTIMESERIES {
	protected IFCTIMEMEASURE TimeStep;
	protected IFCTIMESERIESVALUE_VECTOR Values;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TimeStep = at(a, 8, IFCTIMEMEASURE.class);
		Values = at(a, 9, IFCTIMESERIESVALUE_VECTOR.class);
	}
}
