/*
 * Real-valued derived measure whose constructor forwards its token to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSOUNDPRESSURELEVELMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCSOUNDPRESSURELEVELMEASURE(String token) {
		super(token);
	}
}
