/*
 * Wraps a raw token as an IFCLABEL, built once in the constructor and returned by getValue.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCBOXALIGNMENT extends SuperRoot {

	protected IFCLABEL value;

	public IFCBOXALIGNMENT(String token) {
		value = new IFCLABEL(token);
	}

	public IFCLABEL getValue() {
		return value;
	}
}
