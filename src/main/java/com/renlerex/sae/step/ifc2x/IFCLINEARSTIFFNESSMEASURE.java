/*
 * Wraps a token's text as a REAL that counts as a derived measure value.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCLINEARSTIFFNESSMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCLINEARSTIFFNESSMEASURE(String token) {
		super(token);
	}
}
