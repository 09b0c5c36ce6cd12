/*
 * Real value that is one of the two shown specular highlight choices, beside IFCSPECULARROUGHNESS.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSPECULAREXPONENT extends REAL implements IFCSPECULARHIGHLIGHTSELECT {

	public IFCSPECULAREXPONENT(String token) {
		super(token);
	}
}
