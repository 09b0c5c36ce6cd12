/*
 * Wraps an identifier token as a STRING and can serve as an IFCSIMPLEVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCIDENTIFIER extends STRING implements IFCSIMPLEVALUE {

	public IFCIDENTIFIER(String token) {
		super(token);
	}
}
