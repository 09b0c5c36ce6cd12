/*
 * Energy conversion device that adds a motor connection predefined type, read from index 8 after
 * the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMOTORCONNECTION extends IFCENERGYCONVERSIONDEVICE {
	protected IFCMOTORCONNECTIONTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCMOTORCONNECTIONTYPEENUM.class);
	}
}
