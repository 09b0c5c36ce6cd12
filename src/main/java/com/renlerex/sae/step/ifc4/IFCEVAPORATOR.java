/*
 * Fills an evaporator occurrence from a positional attribute list: the parent fills its fields,
 * then position 8 becomes PredefinedType.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEVAPORATOR extends IFCENERGYCONVERSIONDEVICE {
	protected IFCEVAPORATORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCEVAPORATORTYPEENUM.class);
	}
}
