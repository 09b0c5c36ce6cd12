/*
 * Wraps a force value token as a REAL and can serve as a derived measure value.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCFORCEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCFORCEMEASURE(String token) {
		super(token);
	}
}
