/*
 * Energy conversion device with a solar-device PredefinedType at index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSOLARDEVICE extends IFCENERGYCONVERSIONDEVICE {
	protected IFCSOLARDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSOLARDEVICETYPEENUM.class);
	}
}
