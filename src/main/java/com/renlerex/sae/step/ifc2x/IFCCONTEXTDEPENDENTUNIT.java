/*
 * Adds a name taken from attribute position 2 after the superclass call, with both a getter and a
 * setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONTEXTDEPENDENTUNIT extends IFCNAMEDUNIT {
	protected IFCLABEL Name;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 2, IFCLABEL.class);
	}
}
