/*
 * String-valued type usable as a simple value or in time-or-ratio selections.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCDURATION extends STRING implements IFCSIMPLEVALUE, IFCTIMEORRATIOSELECT {

	public IFCDURATION(String token) {
		super(token);
	}
}
