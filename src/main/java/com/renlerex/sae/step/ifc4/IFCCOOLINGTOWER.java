/*
 * Energy conversion device for cooling towers; PredefinedType is set via at with index 8 after the
 * parent's fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOOLINGTOWER extends IFCENERGYCONVERSIONDEVICE {
	protected IFCCOOLINGTOWERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCOOLINGTOWERTYPEENUM.class);
	}
}
