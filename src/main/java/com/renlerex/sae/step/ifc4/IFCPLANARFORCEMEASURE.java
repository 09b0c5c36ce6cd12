/*
 * Real-valued derived measure built by passing its token unchanged to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCPLANARFORCEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCPLANARFORCEMEASURE(String token) {
		super(token);
	}
}
