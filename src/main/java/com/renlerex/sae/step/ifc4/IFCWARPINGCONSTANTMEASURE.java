/*
 * REAL value from a token string, also usable as IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCWARPINGCONSTANTMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCWARPINGCONSTANTMEASURE(String token) {
		super(token);
	}
}
