/*
 * Real-valued derived measure constructed from its token text.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCELECTRICCHARGEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCELECTRICCHARGEMEASURE(String token) {
		super(token);
	}
}
