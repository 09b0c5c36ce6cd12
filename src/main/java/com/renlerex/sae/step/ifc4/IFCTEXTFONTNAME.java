/*
 * STRING wrapper built from one token, used for font family names.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCTEXTFONTNAME extends STRING {

	public IFCTEXTFONTNAME(String token) {
		super(token);
	}
}
