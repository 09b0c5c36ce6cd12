/*
 * A REAL built from one token and accepted as an IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCTHERMALCONDUCTIVITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCTHERMALCONDUCTIVITYMEASURE(String token) {
		super(token);
	}
}
