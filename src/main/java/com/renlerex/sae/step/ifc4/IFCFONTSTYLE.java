/*
 * Wraps a font style token as a STRING, passing the constructor's text to STRING unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCFONTSTYLE extends STRING {

	public IFCFONTSTYLE(String token) {
		super(token);
	}
}
