/*
 * Real-valued derived measure whose constructor forwards its token.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSOUNDPOWERLEVELMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCSOUNDPOWERLEVELMEASURE(String token) {
		super(token);
	}
}
