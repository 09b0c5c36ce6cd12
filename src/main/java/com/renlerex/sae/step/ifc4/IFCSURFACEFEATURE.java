/*
 * Feature element that reads its surface feature type from position 8 after the inherited step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACEFEATURE extends IFCFEATUREELEMENT {
	protected IFCSURFACEFEATURETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSURFACEFEATURETYPEENUM.class);
	}
}
