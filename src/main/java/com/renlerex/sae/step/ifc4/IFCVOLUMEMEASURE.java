/*
 * REAL value from a token string, also usable as IFCMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCVOLUMEMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCVOLUMEMEASURE(String token) {
		super(token);
	}
}
