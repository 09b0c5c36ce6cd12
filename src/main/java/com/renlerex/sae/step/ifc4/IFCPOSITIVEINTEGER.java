/*
 * Integer value type that hands its token text to the integer superclass.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPOSITIVEINTEGER extends IFCINTEGER implements IFCSIMPLEVALUE {

	public IFCPOSITIVEINTEGER(String token) {
		super(token);
	}
}
