/*
 * Control subtype that reads a list of order relations from position 5 and a predefined type from
 * position 6.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROJECTORDERRECORD extends IFCCONTROL {
	protected IFCRELASSIGNSTOPROJECTORDER_VECTOR Records;
	protected IFCPROJECTORDERRECORDTYPEENUM PredefinedType;

	public IFCPROJECTORDERRECORDTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCPROJECTORDERRECORDTYPEENUM value) {
		// A later setAllAttributes call replaces this value with the one at position 6.
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Records = at(a, 5, IFCRELASSIGNSTOPROJECTORDER_VECTOR.class);
		PredefinedType = at(a, 6, IFCPROJECTORDERRECORDTYPEENUM.class);
	}
}
