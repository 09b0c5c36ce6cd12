/*
 * Real-valued derived measure constructed from its token text.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCELECTRICVOLTAGEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCELECTRICVOLTAGEMEASURE(String token) {
		super(token);
	}
}
