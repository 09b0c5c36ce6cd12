/*
 * System that adds a long name and a predefined type, read from positions 5 and 6 after the
 * inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISTRIBUTIONSYSTEM extends IFCSYSTEM {
	protected IFCLABEL LongName;
	protected IFCDISTRIBUTIONSYSTEMENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LongName = at(a, 5, IFCLABEL.class);
		PredefinedType = at(a, 6, IFCDISTRIBUTIONSYSTEMENUM.class);
	}
}
