/*
 * Named unit made of a prefix from the fixed IFCSIPREFIX set and a unit name, set from indices 2
 * and 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSIUNIT extends IFCNAMEDUNIT {
	protected IFCSIPREFIX Prefix;
	protected IFCSIUNITNAME Name;

	public IFCSIPREFIX getPrefix() {
		return Prefix;
	}

	public IFCSIUNITNAME getName() {
		return Name;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Prefix = at(a, 2, IFCSIPREFIX.class);
		Name = at(a, 3, IFCSIUNITNAME.class);
	}
}
