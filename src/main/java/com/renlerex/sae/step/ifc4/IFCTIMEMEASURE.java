/*
 * A REAL built from one token and accepted as an IFCMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCTIMEMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCTIMEMEASURE(String token) {
		super(token);
	}
}
