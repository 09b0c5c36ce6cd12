/*
 * Energy conversion device type that adds the same motor connection enum, read from index 9 rather
 * than 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMOTORCONNECTIONTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCMOTORCONNECTIONTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCMOTORCONNECTIONTYPEENUM.class);
	}
}
