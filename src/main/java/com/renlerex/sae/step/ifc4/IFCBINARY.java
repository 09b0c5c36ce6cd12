/*
 * Binary simple value whose constructor hands the raw token straight to the BINARY constructor.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.BINARY;

public class IFCBINARY extends BINARY implements IFCSIMPLEVALUE {

	public IFCBINARY(String token) {
		super(token);
	}
}
