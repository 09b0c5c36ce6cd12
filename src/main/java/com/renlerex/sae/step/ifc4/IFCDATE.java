/*
 * Simple value that is a STRING, built from the token unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCDATE extends STRING implements IFCSIMPLEVALUE {

	public IFCDATE(String token) {
		super(token);
	}
}
