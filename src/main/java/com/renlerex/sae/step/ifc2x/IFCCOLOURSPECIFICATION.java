/*
 * Base colour specification with one settable Name read from index 0. Implementing IFCCOLOUR lets
 * it and its subclasses fill IFCCOLOUR fields.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCOLOURSPECIFICATION extends SuperRoot implements IFCCOLOUR {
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
		Name = at(a, 0, IFCLABEL.class);
	}
}
