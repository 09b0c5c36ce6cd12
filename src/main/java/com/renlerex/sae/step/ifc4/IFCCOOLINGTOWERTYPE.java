/*
 * Cooling tower type definition; PredefinedType is set via at with index 9 after the parent type's
 * fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOOLINGTOWERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCOOLINGTOWERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOOLINGTOWERTYPEENUM.class);
	}
}
