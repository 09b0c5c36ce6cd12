/*
 * Adds PredefinedType, an IFCWASTETERMINALTYPEENUM taken from attribute position 8 once
 * IFCFLOWTERMINAL has filled its own fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWASTETERMINAL extends IFCFLOWTERMINAL {
	protected IFCWASTETERMINALTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCWASTETERMINALTYPEENUM.class);
	}
}
