/*
 * A REAL built from one token and accepted as an IFCDERIVEDMEASUREVALUE wherever one is expected.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCTHERMALEXPANSIONCOEFFICIENTMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCTHERMALEXPANSIONCOEFFICIENTMEASURE(String token) {
		super(token);
	}
}
