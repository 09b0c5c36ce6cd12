/*
 * Energy conversion device type for chillers, adding a predefined chiller type from attribute
 * position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCHILLERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCHILLERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCHILLERTYPEENUM.class);
	}
}
