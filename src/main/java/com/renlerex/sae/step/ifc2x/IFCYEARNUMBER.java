/*
 * INTEGER subtype whose constructor passes its token string to INTEGER.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCYEARNUMBER extends INTEGER {

	public IFCYEARNUMBER(String token) {
		super(token);
	}
}
