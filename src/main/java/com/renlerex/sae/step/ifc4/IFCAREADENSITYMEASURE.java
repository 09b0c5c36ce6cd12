/*
 * Derived-measure REAL subtype; the token string passes unchanged to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCAREADENSITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCAREADENSITYMEASURE(String token) {
		super(token);
	}
}
