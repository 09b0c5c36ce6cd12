/*
 * Derived-measure REAL subtype; the constructor forwards its token unchanged to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCABSORBEDDOSEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCABSORBEDDOSEMEASURE(String token) {
		super(token);
	}
}
