/*
 * STRING wrapper built from one token that adds no behaviour.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCTEXTDECORATION extends STRING {

	public IFCTEXTDECORATION(String token) {
		super(token);
	}
}
