/*
 * Real-valued derived measure built directly from its token.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSECTIONMODULUSMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCSECTIONMODULUSMEASURE(String token) {
		super(token);
	}
}
