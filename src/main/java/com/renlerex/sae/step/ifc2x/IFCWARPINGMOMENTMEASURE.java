/*
 * Derived-measure REAL subtype; the constructor forwards the token string unchanged.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCWARPINGMOMENTMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCWARPINGMOMENTMEASURE(String token) {
		super(token);
	}
}
