/*
 * Wraps a REAL value built from a token, usable wherever an IFCDERIVEDMEASUREVALUE is expected.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCIONCONCENTRATIONMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCIONCONCENTRATIONMEASURE(String token) {
		super(token);
	}
}
