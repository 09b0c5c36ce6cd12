/*
 * Building element proxy that adds a predefined proxy type, read from attribute position 8 after
 * the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBUILDINGELEMENTPROXY extends IFCBUILDINGELEMENT {
	protected IFCBUILDINGELEMENTPROXYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCBUILDINGELEMENTPROXYTYPEENUM.class);
	}
}
