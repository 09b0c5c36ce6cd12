/*
 * Adds LongName, an IFCLABEL from position 5, after IFCSYSTEM has read its attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCZONE extends IFCSYSTEM {
	protected IFCLABEL LongName;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LongName = at(a, 5, IFCLABEL.class);
	}
}
