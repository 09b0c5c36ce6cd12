/*
 * REAL subtype marked IFCMEASUREVALUE, constructed from a token forwarded to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCAREAMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCAREAMEASURE(String token) {
		super(token);
	}
}
