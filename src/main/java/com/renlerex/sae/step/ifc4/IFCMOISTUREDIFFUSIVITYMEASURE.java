/*
 * Real-valued derived measure whose constructor passes the raw token to REAL unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCMOISTUREDIFFUSIVITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMOISTUREDIFFUSIVITYMEASURE(String token) {
		super(token);
	}
}
