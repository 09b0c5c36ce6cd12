/*
 * INTEGER subtype built from a token string passed straight to INTEGER.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCMINUTEINHOUR extends INTEGER {

	public IFCMINUTEINHOUR(String token) {
		super(token);
	}
}
