/*
 * Adds PredefinedType, an IFCWALLTYPEENUM read from attribute position 8 once IFCBUILDINGELEMENT
 * has read its own attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWALL extends IFCBUILDINGELEMENT {
	protected IFCWALLTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCWALLTYPEENUM.class);
	}
}
