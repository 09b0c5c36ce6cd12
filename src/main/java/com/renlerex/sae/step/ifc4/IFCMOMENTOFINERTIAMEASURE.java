/*
 * Real-valued derived measure built by passing its token unchanged to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCMOMENTOFINERTIAMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMOMENTOFINERTIAMEASURE(String token) {
		super(token);
	}
}
