/*
 * Label subtype whose constructor passes the token unchanged to IFCLABEL.
 */
package com.renlerex.sae.step.ifc4;

public class IFCBOXALIGNMENT extends IFCLABEL {

	public IFCBOXALIGNMENT(String token) {
		super(token);
	}
}
