/*
 * INTEGER subtype with no range check of its own; the token goes straight to INTEGER.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCDAYINWEEKNUMBER extends INTEGER {

	public IFCDAYINWEEKNUMBER(String token) {
		super(token);
	}
}
