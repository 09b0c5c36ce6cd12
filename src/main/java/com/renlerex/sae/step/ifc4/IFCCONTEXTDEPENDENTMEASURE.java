/*
 * Measure value that is a REAL, built by passing the token unchanged to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCCONTEXTDEPENDENTMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCCONTEXTDEPENDENTMEASURE(String token) {
		super(token);
	}
}
