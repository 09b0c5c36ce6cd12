/*
 * A LOGICAL built from a token that can serve as an IFCSIMPLEVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.LOGICAL;

public class IFCLOGICAL extends LOGICAL implements IFCSIMPLEVALUE {

	public IFCLOGICAL(String token) {
		super(token);
	}
}
