/*
 * INTEGER subtype whose constructor passes the token straight to INTEGER, with no check of its
 * own.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCDAYINMONTHNUMBER extends INTEGER {

	public IFCDAYINMONTHNUMBER(String token) {
		super(token);
	}
}
