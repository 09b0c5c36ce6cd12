/*
 * Flow terminal type with the stack-terminal PredefinedType at index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTACKTERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCSTACKTERMINALTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSTACKTERMINALTYPEENUM.class);
	}
}
