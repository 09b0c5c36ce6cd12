/*
 * Energy conversion device type with a predefined connection kind. Callers may set it directly, or
 * setAllAttributes takes it from index 9 once the superclass has read its share.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCMOTORCONNECTIONTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCMOTORCONNECTIONTYPEENUM PredefinedType;

	public IFCMOTORCONNECTIONTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCMOTORCONNECTIONTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCMOTORCONNECTIONTYPEENUM.class);
	}
}
