/*
 * Type counterpart of the tank, reading the same enumeration from position 9 rather than 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTANKTYPE extends IFCFLOWSTORAGEDEVICETYPE {
	protected IFCTANKTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCTANKTYPEENUM.class);
	}
}
