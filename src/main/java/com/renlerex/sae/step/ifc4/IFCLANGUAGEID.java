/*
 * An IFCIDENTIFIER subtype built from a token that adds no behaviour.
 */
package com.renlerex.sae.step.ifc4;

public class IFCLANGUAGEID extends IFCIDENTIFIER {

	public IFCLANGUAGEID(String token) {
		super(token);
	}
}
