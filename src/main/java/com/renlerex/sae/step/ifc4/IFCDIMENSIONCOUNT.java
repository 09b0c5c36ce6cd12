/*
 * Integer type built directly from its token text by the INTEGER constructor.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCDIMENSIONCOUNT extends INTEGER {

	public IFCDIMENSIONCOUNT(String token) {
		super(token);
	}
}
