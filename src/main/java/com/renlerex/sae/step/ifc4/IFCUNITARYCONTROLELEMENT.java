/*
 * Adds a predefined type read from position 8, after the superclass has read the same attribute
 * list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCUNITARYCONTROLELEMENT extends IFCDISTRIBUTIONCONTROLELEMENT {
	protected IFCUNITARYCONTROLELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCUNITARYCONTROLELEMENTTYPEENUM.class);
	}
}
