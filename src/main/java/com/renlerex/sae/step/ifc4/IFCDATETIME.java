/*
 * Simple value for a date-time that is a STRING, built from the token unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCDATETIME extends STRING implements IFCSIMPLEVALUE {

	public IFCDATETIME(String token) {
		super(token);
	}
}
