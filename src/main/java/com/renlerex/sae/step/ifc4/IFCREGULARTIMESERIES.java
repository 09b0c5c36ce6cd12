/*
 * Adds a time step and a value list, read from positions 8 and 9 after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREGULARTIMESERIES extends IFCTIMESERIES {
	protected IFCTIMEMEASURE TimeStep;
	protected List<IFCTIMESERIESVALUE> Values;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TimeStep = at(a, 8, IFCTIMEMEASURE.class);
		Values = at(a, 9, List.class);
	}
}
