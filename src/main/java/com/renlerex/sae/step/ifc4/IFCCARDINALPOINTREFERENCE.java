/*
 * Integer subtype whose constructor hands the raw token to INTEGER unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCCARDINALPOINTREFERENCE extends INTEGER {

	public IFCCARDINALPOINTREFERENCE(String token) {
		super(token);
	}
}
