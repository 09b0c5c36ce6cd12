/*
 * Derived measure that is a REAL, built from the token unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCCURVATUREMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCCURVATUREMEASURE(String token) {
		super(token);
	}
}
