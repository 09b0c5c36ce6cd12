/*
 * Fills a fan type's PredefinedType from position 9 after the parent's fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFANTYPE extends IFCFLOWMOVINGDEVICETYPE {
	protected IFCFANTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCFANTYPEENUM.class);
	}
}
