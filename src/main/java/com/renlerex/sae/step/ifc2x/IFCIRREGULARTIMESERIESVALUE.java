/*
 * Pairs one timestamp with a list of values, which setAllAttributes fills from positions 0 and 1;
 * only the timestamp has a setter.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCIRREGULARTIMESERIESVALUE extends SuperRoot {
	protected IFCDATETIMESELECT TimeStamp;
	protected IFCVALUE_VECTOR ListValues;

	public IFCDATETIMESELECT getTimeStamp() {
		return TimeStamp;
	}

	/**
	 * Replaces the timestamp without touching ListValues; a later setAllAttributes call overwrites
	 * it again.
	 */
	public void setTimeStamp(IFCDATETIMESELECT value) {
		TimeStamp = value;
	}

	public IFCVALUE_VECTOR getListValues() {
		return ListValues;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TimeStamp = at(a, 0, IFCDATETIMESELECT.class);
		ListValues = at(a, 1, IFCVALUE_VECTOR.class);
	}
}
