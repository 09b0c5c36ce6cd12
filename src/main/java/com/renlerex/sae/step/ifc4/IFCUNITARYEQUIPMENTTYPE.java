/*
 * Adds a predefined type read from position 9 once the superclass has read the same list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCUNITARYEQUIPMENTTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCUNITARYEQUIPMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCUNITARYEQUIPMENTTYPEENUM.class);
	}
}
