/*
 * An INTEGER built from a token that can serve as an IFCSIMPLEVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCINTEGER extends INTEGER implements IFCSIMPLEVALUE {

	public IFCINTEGER(String token) {
		super(token);
	}
}
