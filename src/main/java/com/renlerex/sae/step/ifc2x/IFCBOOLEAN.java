/*
 * BOOLEAN built from a parsed token and also marked as a simple value.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;

public class IFCBOOLEAN extends BOOLEAN implements IFCSIMPLEVALUE {

	public IFCBOOLEAN(String token) {
		super(token);
	}
}
