/*
 * A REAL built from one token and accepted as an IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCTHERMALADMITTANCEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCTHERMALADMITTANCEMEASURE(String token) {
		super(token);
	}
}
