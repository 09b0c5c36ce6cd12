/*
 * Real-valued derived measure whose token goes to REAL unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCPHMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCPHMEASURE(String token) {
		super(token);
	}
}
