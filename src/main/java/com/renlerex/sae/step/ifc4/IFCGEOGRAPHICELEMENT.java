/*
 * Fills a geographic element occurrence's PredefinedType from position 8 after the parent's
 * fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCGEOGRAPHICELEMENT extends IFCELEMENT {
	protected IFCGEOGRAPHICELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCGEOGRAPHICELEMENTTYPEENUM.class);
	}
}
