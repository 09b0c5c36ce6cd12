/*
 * Storage device type that adds a predefined type at position 9, read after the inherited type
 * attributes are filled.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELECTRICFLOWSTORAGEDEVICETYPE extends IFCFLOWSTORAGEDEVICETYPE {
	protected IFCELECTRICFLOWSTORAGEDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELECTRICFLOWSTORAGEDEVICETYPEENUM.class);
	}
}
