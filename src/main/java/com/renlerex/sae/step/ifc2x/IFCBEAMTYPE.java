/*
 * Beam type adding one settable PredefinedType enumeration at index 9. setPredefinedType and
 * setAllAttributes write the same field, so the later call wins.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCBEAMTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCBEAMTYPEENUM PredefinedType;

	public IFCBEAMTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCBEAMTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCBEAMTYPEENUM.class);
	}
}
