/*
 * Element type that adds a predefined type at position 9, after the element type label at position
 * 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELEMENTASSEMBLYTYPE extends IFCELEMENTTYPE {
	protected IFCELEMENTASSEMBLYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELEMENTASSEMBLYTYPEENUM.class);
	}
}
