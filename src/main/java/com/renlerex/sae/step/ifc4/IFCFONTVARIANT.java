/*
 * Wraps a font variant token as a STRING, passing the constructor's text to STRING unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCFONTVARIANT extends STRING {

	public IFCFONTVARIANT(String token) {
		super(token);
	}
}
