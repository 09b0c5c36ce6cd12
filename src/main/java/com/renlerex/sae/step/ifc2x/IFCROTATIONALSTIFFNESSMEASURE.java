package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

/**
 * Derived real measure; the constructor hands the token string to REAL.
 */
public class IFCROTATIONALSTIFFNESSMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCROTATIONALSTIFFNESSMEASURE(String token) {
		super(token);
	}
}
