/*
 * Real-valued derived measure built from its token.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSOUNDPRESSUREMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCSOUNDPRESSUREMEASURE(String token) {
		super(token);
	}
}
