/*
 * Adds a predefined type read from position 9, after the superclass has read the same attribute
 * list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCUNITARYCONTROLELEMENTTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCUNITARYCONTROLELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCUNITARYCONTROLELEMENTTYPEENUM.class);
	}
}
