/*
 * Flow-terminal type carrying the same enum as IFCSANITARYTERMINAL, but from index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSANITARYTERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCSANITARYTERMINALTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSANITARYTERMINALTYPEENUM.class);
	}
}
