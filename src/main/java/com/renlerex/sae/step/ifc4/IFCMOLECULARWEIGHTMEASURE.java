/*
 * Real-valued derived measure built by passing its token unchanged to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCMOLECULARWEIGHTMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMOLECULARWEIGHTMEASURE(String token) {
		super(token);
	}
}
