/*
 * Reads a predefined-type constant and three measure values, upper, most used and lower, from
 * positions 4 to 7 after the superclass call. Only the type has accessors. The three values are
 * typed by the IFCMEASUREVALUE interface, so any measure class implementing it fits, and no order
 * between them is checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSERVICELIFEFACTOR extends IFCPROPERTYSETDEFINITION {
	protected IFCSERVICELIFEFACTORTYPEENUM PredefinedType;
	protected IFCMEASUREVALUE UpperValue;
	protected IFCMEASUREVALUE MostUsedValue;
	protected IFCMEASUREVALUE LowerValue;

	public IFCSERVICELIFEFACTORTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSERVICELIFEFACTORTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 4, IFCSERVICELIFEFACTORTYPEENUM.class);
		UpperValue = at(a, 5, IFCMEASUREVALUE.class);
		MostUsedValue = at(a, 6, IFCMEASUREVALUE.class);
		LowerValue = at(a, 7, IFCMEASUREVALUE.class);
	}
}
