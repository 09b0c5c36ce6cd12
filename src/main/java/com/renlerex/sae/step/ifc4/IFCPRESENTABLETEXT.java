/*
 * String value type that hands its token text to the string superclass.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCPRESENTABLETEXT extends STRING {

	public IFCPRESENTABLETEXT(String token) {
		super(token);
	}
}
