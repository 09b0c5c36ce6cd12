/*
 * Flow segment type that adds a predefined-type enumeration, read from position 9 of the attribute
 * list once the parent has set its attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDUCTSEGMENTTYPE extends IFCFLOWSEGMENTTYPE {
	protected IFCDUCTSEGMENTTYPEENUM PredefinedType;

	public IFCDUCTSEGMENTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	/**
	 * Replaces whatever setAllAttributes read; null is stored as given.
	 */
	public void setPredefinedType(IFCDUCTSEGMENTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCDUCTSEGMENTTYPEENUM.class);
	}
}
