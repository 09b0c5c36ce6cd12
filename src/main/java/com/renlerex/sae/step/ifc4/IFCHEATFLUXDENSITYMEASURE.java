/*
 * Wraps a heat flux density token as a REAL and can serve as a derived measure value.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCHEATFLUXDENSITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCHEATFLUXDENSITYMEASURE(String token) {
		super(token);
	}
}
