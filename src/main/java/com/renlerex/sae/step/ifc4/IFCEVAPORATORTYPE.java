/*
 * Fills an evaporator type from a positional attribute list: the parent fills first, then position
 * 9 supplies PredefinedType, one place after the occurrence class's 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEVAPORATORTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCEVAPORATORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCEVAPORATORTYPEENUM.class);
	}
}
