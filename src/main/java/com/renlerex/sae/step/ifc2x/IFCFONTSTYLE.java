/*
 * Text-valued type built from a string token through the STRING base constructor.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.STRING;

public class IFCFONTSTYLE extends STRING {

	public IFCFONTSTYLE(String token) {
		super(token);
	}
}
