/*
 * Real-valued derived measure whose constructor hands the raw token straight to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCMODULUSOFELASTICITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMODULUSOFELASTICITYMEASURE(String token) {
		super(token);
	}
}
