/*
 * Real-valued derived measure built from its token text by the REAL constructor.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCDOSEEQUIVALENTMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCDOSEEQUIVALENTMEASURE(String token) {
		super(token);
	}
}
