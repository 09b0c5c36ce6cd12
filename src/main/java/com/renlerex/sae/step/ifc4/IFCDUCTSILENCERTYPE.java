/*
 * Treatment device type that adds a predefined type at position 9, read once the super call fills
 * the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDUCTSILENCERTYPE extends IFCFLOWTREATMENTDEVICETYPE {
	protected IFCDUCTSILENCERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCDUCTSILENCERTYPEENUM.class);
	}
}
