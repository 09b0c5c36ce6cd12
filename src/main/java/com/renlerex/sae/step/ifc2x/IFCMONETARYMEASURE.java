/*
 * REAL built from a token, usable both as an applied value and as a derived measure.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCMONETARYMEASURE extends REAL implements IFCAPPLIEDVALUESELECT, IFCDERIVEDMEASUREVALUE {

	public IFCMONETARYMEASURE(String token) {
		super(token);
	}
}
