/*
 * A STRING built from one token and accepted wherever an IFCSIMPLEVALUE is expected.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCTEXT extends STRING implements IFCSIMPLEVALUE {

	public IFCTEXT(String token) {
		super(token);
	}
}
