/*
 * Building element type with the shading-device PredefinedType at index 9, one after
 * IFCSHADINGDEVICE.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSHADINGDEVICETYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCSHADINGDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSHADINGDEVICETYPEENUM.class);
	}
}
