/*
 * A REAL built from one token and accepted wherever an IFCDERIVEDMEASUREVALUE is expected.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCTEMPERATUREGRADIENTMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCTEMPERATUREGRADIENTMEASURE(String token) {
		super(token);
	}
}
