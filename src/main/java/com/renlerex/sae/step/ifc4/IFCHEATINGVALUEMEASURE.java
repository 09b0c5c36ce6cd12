/*
 * Wraps a heating value token as a REAL and can serve as a derived measure value.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCHEATINGVALUEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCHEATINGVALUEMEASURE(String token) {
		super(token);
	}
}
