/*
 * Column building element with a PredefinedType that setAllAttributes sets via at with index 8,
 * after the parent's fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOLUMN extends IFCBUILDINGELEMENT {
	protected IFCCOLUMNTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCOLUMNTYPEENUM.class);
	}
}
