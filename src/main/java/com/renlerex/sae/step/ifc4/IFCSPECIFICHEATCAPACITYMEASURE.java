/*
 * Real-valued derived measure built by forwarding its token to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSPECIFICHEATCAPACITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCSPECIFICHEATCAPACITYMEASURE(String token) {
		super(token);
	}
}
