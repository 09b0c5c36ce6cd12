/*
 * Defines exactly two enumeration values, and the private constructor keeps other code from
 * creating more.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCGLOBALORLOCALENUM extends ENUMERATION {

	/**
	 * Each constant passes its own field name as its key.
	 */
	public static final IFCGLOBALORLOCALENUM GLOBAL_COORDS = new IFCGLOBALORLOCALENUM("GLOBAL_COORDS"),
		LOCAL_COORDS = new IFCGLOBALORLOCALENUM("LOCAL_COORDS");

	private IFCGLOBALORLOCALENUM(String key) {
		super(key);
	}
}
