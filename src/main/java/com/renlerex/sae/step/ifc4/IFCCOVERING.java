/*
 * Building element for coverings, with a PredefinedType from index 8 that is the only field here
 * with a getter. Its two relation lists are transient and are not set by setAllAttributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOVERING extends IFCBUILDINGELEMENT {
	protected IFCCOVERINGTYPEENUM PredefinedType;
	protected transient List<IFCRELCOVERSSPACES> CoversSpaces;
	protected transient List<IFCRELCOVERSBLDGELEMENTS> CoversElements;

	public IFCCOVERINGTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCOVERINGTYPEENUM.class);
	}
}
