/*
 * Flow terminal with a stack-terminal PredefinedType at index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTACKTERMINAL extends IFCFLOWTERMINAL {
	protected IFCSTACKTERMINALTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSTACKTERMINALTYPEENUM.class);
	}
}
