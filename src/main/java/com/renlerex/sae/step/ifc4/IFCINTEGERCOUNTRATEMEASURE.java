/*
 * Integer-valued measure built from a token and typed as an IFCDERIVEDMEASUREVALUE, unlike the
 * REAL-based measures nearby.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCINTEGERCOUNTRATEMEASURE extends INTEGER implements IFCDERIVEDMEASUREVALUE {

	public IFCINTEGERCOUNTRATEMEASURE(String token) {
		super(token);
	}
}
