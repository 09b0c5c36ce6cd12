/*
 * Single facet holding one label value, read from index 0 and exposed through getNotationValue.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCLASSIFICATIONNOTATIONFACET extends SuperRoot {
	protected IFCLABEL NotationValue;

	public IFCLABEL getNotationValue() {
		return NotationValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		NotationValue = at(a, 0, IFCLABEL.class);
	}
}
