/*
 * Wraps a REAL value built from a token, usable as an IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCLINEARVELOCITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCLINEARVELOCITYMEASURE(String token) {
		super(token);
	}
}
