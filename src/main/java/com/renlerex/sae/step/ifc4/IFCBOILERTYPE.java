/*
 * Energy conversion device type for boilers, adding a predefined boiler type from attribute
 * position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOILERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCBOILERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCBOILERTYPEENUM.class);
	}
}
