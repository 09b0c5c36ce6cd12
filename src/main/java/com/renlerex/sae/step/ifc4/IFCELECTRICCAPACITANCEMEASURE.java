/*
 * Real-valued derived measure built directly from its token text by the REAL constructor.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCELECTRICCAPACITANCEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCELECTRICCAPACITANCEMEASURE(String token) {
		super(token);
	}
}
