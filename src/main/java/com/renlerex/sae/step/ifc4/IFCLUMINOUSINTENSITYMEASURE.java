/*
 * Wraps a REAL value built from a token, usable as an IFCMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCLUMINOUSINTENSITYMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCLUMINOUSINTENSITYMEASURE(String token) {
		super(token);
	}
}
