/*
 * Closed set of three side values; the private constructor keeps every instance to the constants
 * declared here.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCSURFACESIDE extends ENUMERATION {

	public static final IFCSURFACESIDE POSITIVE = new IFCSURFACESIDE("POSITIVE"),
		NEGATIVE = new IFCSURFACESIDE("NEGATIVE"),
		BOTH = new IFCSURFACESIDE("BOTH");

	private IFCSURFACESIDE(String key) {
		super(key);
	}
}
