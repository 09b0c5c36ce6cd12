/*
 * Component type that adds a predefined type at position 9, following the label that
 * IFCELEMENTTYPE reads at position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISCRETEACCESSORYTYPE extends IFCELEMENTCOMPONENTTYPE {
	protected IFCDISCRETEACCESSORYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCDISCRETEACCESSORYTYPEENUM.class);
	}
}
