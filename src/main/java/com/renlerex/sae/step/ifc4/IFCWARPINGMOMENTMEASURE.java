/*
 * REAL value from a token string, usable as both IFCDERIVEDMEASUREVALUE and
 * IFCWARPINGSTIFFNESSSELECT.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCWARPINGMOMENTMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE, IFCWARPINGSTIFFNESSSELECT {

	public IFCWARPINGMOMENTMEASURE(String token) {
		super(token);
	}
}
