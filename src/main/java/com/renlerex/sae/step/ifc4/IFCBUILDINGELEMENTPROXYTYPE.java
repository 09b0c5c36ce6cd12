/*
 * Building element type for proxies, adding a predefined proxy type read from attribute position 9
 * after the super call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBUILDINGELEMENTPROXYTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCBUILDINGELEMENTPROXYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCBUILDINGELEMENTPROXYTYPEENUM.class);
	}
}
