/*
 * REAL subtype marked IFCDERIVEDMEASUREVALUE, built from a token passed to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCACCELERATIONMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCACCELERATIONMEASURE(String token) {
		super(token);
	}
}
