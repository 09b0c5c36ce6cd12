/*
 * Integer type that passes its token text unchanged to INTEGER.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCDAYLIGHTSAVINGHOUR extends INTEGER {

	public IFCDAYLIGHTSAVINGHOUR(String token) {
		super(token);
	}
}
