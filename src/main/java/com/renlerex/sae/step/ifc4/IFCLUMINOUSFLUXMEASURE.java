/*
 * Wraps a REAL value built from a token, usable as an IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCLUMINOUSFLUXMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCLUMINOUSFLUXMEASURE(String token) {
		super(token);
	}
}
