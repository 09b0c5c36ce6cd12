/*
 * Type-level counterpart of IFCLIGHTFIXTURE that reads its PredefinedType from position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLIGHTFIXTURETYPE extends IFCFLOWTERMINALTYPE {
	protected IFCLIGHTFIXTURETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCLIGHTFIXTURETYPEENUM.class);
	}
}
