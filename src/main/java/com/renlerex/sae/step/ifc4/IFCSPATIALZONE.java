/*
 * Spatial element with a zone PredefinedType at index 8, the same index its sibling
 * IFCSPATIALSTRUCTUREELEMENT uses.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPATIALZONE extends IFCSPATIALELEMENT {
	protected IFCSPATIALZONETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSPATIALZONETYPEENUM.class);
	}
}
