/*
 * Wraps a frequency value token as a REAL and can serve as a derived measure value.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCFREQUENCYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCFREQUENCYMEASURE(String token) {
		super(token);
	}
}
