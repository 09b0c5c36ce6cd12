/*
 * IFCFLOWTERMINALTYPE plus IFCAIRTERMINALTYPEENUM from position 9, one later than in
 * IFCAIRTERMINAL.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAIRTERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCAIRTERMINALTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCAIRTERMINALTYPEENUM.class);
	}
}
