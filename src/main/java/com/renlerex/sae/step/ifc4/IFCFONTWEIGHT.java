/*
 * Wraps a font weight token as a STRING, passing the constructor's text to STRING unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCFONTWEIGHT extends STRING {

	public IFCFONTWEIGHT(String token) {
		super(token);
	}
}
