/*
 * A solid bounded by one closed shell, read from position 0 and returned by getOuter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMANIFOLDSOLIDBREP extends IFCSOLIDMODEL {
	protected IFCCLOSEDSHELL Outer;

	public IFCCLOSEDSHELL getOuter() {
		return Outer;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Outer = at(a, 0, IFCCLOSEDSHELL.class);
	}
}
