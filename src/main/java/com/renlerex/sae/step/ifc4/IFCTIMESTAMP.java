/*
 * An INTEGER built from one token and accepted as an IFCSIMPLEVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCTIMESTAMP extends INTEGER implements IFCSIMPLEVALUE {

	public IFCTIMESTAMP(String token) {
		super(token);
	}
}
