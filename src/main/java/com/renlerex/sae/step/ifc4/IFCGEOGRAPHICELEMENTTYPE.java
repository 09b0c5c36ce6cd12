/*
 * Fills a geographic element type's PredefinedType from position 9 after the parent's fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCGEOGRAPHICELEMENTTYPE extends IFCELEMENTTYPE {
	protected IFCGEOGRAPHICELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCGEOGRAPHICELEMENTTYPEENUM.class);
	}
}
