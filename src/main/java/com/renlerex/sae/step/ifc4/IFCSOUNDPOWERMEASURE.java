/*
 * Real-valued derived measure that passes its token to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSOUNDPOWERMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCSOUNDPOWERMEASURE(String token) {
		super(token);
	}
}
