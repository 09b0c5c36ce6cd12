/*
 * Energy conversion device type for burners, adding a predefined burner type from attribute
 * position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBURNERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCBURNERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCBURNERTYPEENUM.class);
	}
}
