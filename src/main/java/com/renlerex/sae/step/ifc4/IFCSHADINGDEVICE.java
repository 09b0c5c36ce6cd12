/*
 * Building element with a shading-device PredefinedType at index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSHADINGDEVICE extends IFCBUILDINGELEMENT {
	protected IFCSHADINGDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSHADINGDEVICETYPEENUM.class);
	}
}
