/*
 * Adds PredefinedType, an IFCWASTETERMINALTYPEENUM taken from attribute position 9 once
 * IFCFLOWTERMINALTYPE.setAllAttributes has run. It has no getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWASTETERMINALTYPE extends IFCFLOWTERMINALTYPE {
	protected IFCWASTETERMINALTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCWASTETERMINALTYPEENUM.class);
	}
}
