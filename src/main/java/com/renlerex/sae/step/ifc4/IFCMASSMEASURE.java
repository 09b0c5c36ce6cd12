/*
 * Wraps a REAL value built from a token, usable as an IFCMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCMASSMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCMASSMEASURE(String token) {
		super(token);
	}
}
