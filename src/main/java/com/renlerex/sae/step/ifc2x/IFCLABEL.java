/*
 * Wraps token text as a STRING usable both as a simple value and as a condition criterion.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.STRING;

public class IFCLABEL extends STRING implements IFCCONDITIONCRITERIONSELECT, IFCSIMPLEVALUE {

	public IFCLABEL(String token) {
		super(token);
	}
}
