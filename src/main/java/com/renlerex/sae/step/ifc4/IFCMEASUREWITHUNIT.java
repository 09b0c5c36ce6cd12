/*
 * Pairs a value with its unit. setAllAttributes reads the value from index 0 and the unit from
 * index 1. Both getters return the fields as stored, which are null until setAllAttributes has
 * run.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

/**
 * Implementing IFCMETRICVALUESELECT lets an instance fill IFCMETRIC.DataValue.
 */
public class IFCMEASUREWITHUNIT extends SuperRoot implements IFCAPPLIEDVALUESELECT, IFCMETRICVALUESELECT {
	protected IFCVALUE ValueComponent;
	protected IFCUNIT UnitComponent;

	public IFCVALUE getValueComponent() {
		return ValueComponent;
	}

	public IFCUNIT getUnitComponent() {
		return UnitComponent;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ValueComponent = at(a, 0, IFCVALUE.class);
		UnitComponent = at(a, 1, IFCUNIT.class);
	}
}
