/*
 * Real-valued derived measure constructed from its token text.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCENERGYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCENERGYMEASURE(String token) {
		super(token);
	}
}
