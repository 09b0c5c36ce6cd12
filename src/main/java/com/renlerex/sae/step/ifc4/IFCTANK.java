/*
 * Storage device that reads its tank type from position 8 after the inherited step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTANK extends IFCFLOWSTORAGEDEVICE {
	protected IFCTANKTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCTANKTYPEENUM.class);
	}
}
