/*
 * A STRING built from one token and accepted as an IFCSIMPLEVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCTIME extends STRING implements IFCSIMPLEVALUE {

	public IFCTIME(String token) {
		super(token);
	}
}
