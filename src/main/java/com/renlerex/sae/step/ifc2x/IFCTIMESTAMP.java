/*
 * Integer-valued derived measure for timestamps, built from a text token.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCTIMESTAMP extends INTEGER implements IFCDERIVEDMEASUREVALUE {

	public IFCTIMESTAMP(String token) {
		super(token);
	}
}
