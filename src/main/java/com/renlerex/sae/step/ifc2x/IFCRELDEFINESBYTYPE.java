/*
 * Type definition relationship that reads the relating type object at position 5 and exposes it
 * through a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELDEFINESBYTYPE extends IFCRELDEFINES {
	protected IFCTYPEOBJECT RelatingType;

	public IFCTYPEOBJECT getRelatingType() {
		return RelatingType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingType = at(a, 5, IFCTYPEOBJECT.class);
	}
}
