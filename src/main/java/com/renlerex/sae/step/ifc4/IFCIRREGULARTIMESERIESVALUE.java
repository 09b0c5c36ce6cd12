/*
 * One entry of an irregular time series, with a timestamp at position 0 and a list of values at
 * position 1.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCIRREGULARTIMESERIESVALUE extends SuperRoot {
	protected IFCDATETIME TimeStamp;
	protected List<IFCVALUE> ListValues;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TimeStamp = at(a, 0, IFCDATETIME.class);
		// Raw List assignment, so the IFCVALUE element type is not checked here.
		ListValues = at(a, 1, List.class);
	}
}
