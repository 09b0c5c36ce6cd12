/*
 * Integer-valued type whose constructor passes its token unchanged to INTEGER.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCMONTHINYEARNUMBER extends INTEGER {

	public IFCMONTHINYEARNUMBER(String token) {
		super(token);
	}
}
