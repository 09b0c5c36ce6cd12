/*
 * Real-valued derived measure passing its token to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSHEARMODULUSMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCSHEARMODULUSMEASURE(String token) {
		super(token);
	}
}
