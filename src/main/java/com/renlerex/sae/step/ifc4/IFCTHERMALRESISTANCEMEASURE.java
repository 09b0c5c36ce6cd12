/*
 * A REAL built from one token and accepted as an IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCTHERMALRESISTANCEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCTHERMALRESISTANCEMEASURE(String token) {
		super(token);
	}
}
