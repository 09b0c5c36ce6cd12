/*
 * Real value type that hands its token text to the real superclass.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCREAL extends REAL implements IFCSIMPLEVALUE {

	public IFCREAL(String token) {
		super(token);
	}
}
