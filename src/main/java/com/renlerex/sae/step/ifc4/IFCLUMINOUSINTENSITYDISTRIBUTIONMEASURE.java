/*
 * Wraps a REAL value built from a token; lists of it form the luminous intensity values of
 * IFCLIGHTDISTRIBUTIONDATA.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCLUMINOUSINTENSITYDISTRIBUTIONMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCLUMINOUSINTENSITYDISTRIBUTIONMEASURE(String token) {
		super(token);
	}
}
