/*
 * Real-valued derived measure whose constructor passes its token straight to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCROTATIONALMASSMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCROTATIONALMASSMEASURE(String token) {
		super(token);
	}
}
