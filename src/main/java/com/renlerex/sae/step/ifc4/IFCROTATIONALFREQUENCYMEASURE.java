/*
 * Real-valued derived measure; the constructor hands its token string to REAL unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCROTATIONALFREQUENCYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCROTATIONALFREQUENCYMEASURE(String token) {
		super(token);
	}
}
