/*
 * Real-valued derived measure whose constructor passes its token to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSECTIONALAREAINTEGRALMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCSECTIONALAREAINTEGRALMEASURE(String token) {
		super(token);
	}
}
