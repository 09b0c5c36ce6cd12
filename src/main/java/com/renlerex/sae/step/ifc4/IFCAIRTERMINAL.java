/*
 * IFCFLOWTERMINAL plus a PredefinedType enum taken from position 8, with no getter or setter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAIRTERMINAL extends IFCFLOWTERMINAL {
	protected IFCAIRTERMINALTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCAIRTERMINALTYPEENUM.class);
	}
}
