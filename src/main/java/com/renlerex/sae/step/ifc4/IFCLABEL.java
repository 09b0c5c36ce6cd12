/*
 * A STRING built from a token that can serve as an IFCSIMPLEVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCLABEL extends STRING implements IFCSIMPLEVALUE {

	public IFCLABEL(String token) {
		super(token);
	}
}
