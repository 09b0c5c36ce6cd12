/*
 * Process type that adds a predefined type enumeration read from index 9 after the inherited
 * attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROCEDURETYPE extends IFCTYPEPROCESS {
	protected IFCPROCEDURETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPROCEDURETYPEENUM.class);
	}
}
