/*
 * A REAL built from one token and accepted as an IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCVAPORPERMEABILITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCVAPORPERMEABILITYMEASURE(String token) {
		super(token);
	}
}
