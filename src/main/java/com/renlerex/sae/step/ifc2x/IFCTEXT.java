/*
 * Text value built from a token, usable as metric value or simple value.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.STRING;

public class IFCTEXT extends STRING implements IFCMETRICVALUESELECT, IFCSIMPLEVALUE {

	public IFCTEXT(String token) {
		super(token);
	}
}
