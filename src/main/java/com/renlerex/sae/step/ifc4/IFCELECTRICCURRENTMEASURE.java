/*
 * Real-valued measure, typed as a measure value, constructed from its token text.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCELECTRICCURRENTMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCELECTRICCURRENTMEASURE(String token) {
		super(token);
	}
}
