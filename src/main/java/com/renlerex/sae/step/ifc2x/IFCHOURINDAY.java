/*
 * Integer-valued type built from a text token through the INTEGER base class.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCHOURINDAY extends INTEGER {

	public IFCHOURINDAY(String token) {
		super(token);
	}
}
