/*
 * Real-valued derived measure built directly from its token text by the REAL constructor.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCELECTRICCONDUCTANCEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCELECTRICCONDUCTANCEMEASURE(String token) {
		super(token);
	}
}
