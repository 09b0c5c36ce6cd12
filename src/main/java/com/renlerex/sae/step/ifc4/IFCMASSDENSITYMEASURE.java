/*
 * Wraps a REAL value built from a token, usable as an IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCMASSDENSITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMASSDENSITYMEASURE(String token) {
		super(token);
	}
}
