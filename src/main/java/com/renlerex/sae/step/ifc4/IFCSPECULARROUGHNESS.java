/*
 * Real value that is the other specular highlight choice; its constructor forwards its token.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCSPECULARROUGHNESS extends REAL implements IFCSPECULARHIGHLIGHTSELECT {

	public IFCSPECULARROUGHNESS(String token) {
		super(token);
	}
}
