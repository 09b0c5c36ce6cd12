/*
 * Passes a token's text to REAL and marks it as a derived measure.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCMASSFLOWRATEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMASSFLOWRATEMEASURE(String token) {
		super(token);
	}
}
