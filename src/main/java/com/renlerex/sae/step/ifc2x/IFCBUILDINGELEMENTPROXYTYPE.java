/*
 * Proxy type carrying a PredefinedType enumeration read from index 9. The setter stores any value
 * directly, null included, and a later setAllAttributes call overwrites whatever it stored.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCBUILDINGELEMENTPROXYTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCBUILDINGELEMENTPROXYTYPEENUM PredefinedType;

	public IFCBUILDINGELEMENTPROXYTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCBUILDINGELEMENTPROXYTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCBUILDINGELEMENTPROXYTYPEENUM.class);
	}
}
