/*
 * Energy conversion device type with the solar-device PredefinedType at index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSOLARDEVICETYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCSOLARDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSOLARDEVICETYPEENUM.class);
	}
}
