/*
 * Derived-measure REAL subtype constructed by passing the token to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCANGULARVELOCITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCANGULARVELOCITYMEASURE(String token) {
		super(token);
	}
}
