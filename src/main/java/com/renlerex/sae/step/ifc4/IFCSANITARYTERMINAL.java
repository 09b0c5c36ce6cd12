/*
 * Flow terminal carrying a sanitary-terminal PredefinedType, set from index 8 once the super call
 * has run.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSANITARYTERMINAL extends IFCFLOWTERMINAL {
	protected IFCSANITARYTERMINALTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSANITARYTERMINALTYPEENUM.class);
	}
}
