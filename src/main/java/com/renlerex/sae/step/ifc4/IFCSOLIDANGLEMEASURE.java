/*
 * Real-valued plain measure value, not a derived one, built from its token.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSOLIDANGLEMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCSOLIDANGLEMEASURE(String token) {
		super(token);
	}
}
