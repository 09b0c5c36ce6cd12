/*
 * Real-valued derived measure that passes its token text to the real superclass.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCPOWERMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCPOWERMEASURE(String token) {
		super(token);
	}
}
