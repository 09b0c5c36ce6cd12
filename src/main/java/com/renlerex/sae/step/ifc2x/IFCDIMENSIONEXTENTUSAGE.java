/*
 * Enumeration with two shared constants, ORIGIN and TARGET, whose private constructor keeps code
 * outside the class from creating more.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCDIMENSIONEXTENTUSAGE extends ENUMERATION {

	public static final IFCDIMENSIONEXTENTUSAGE ORIGIN = new IFCDIMENSIONEXTENTUSAGE("ORIGIN"),
		TARGET = new IFCDIMENSIONEXTENTUSAGE("TARGET");

	private IFCDIMENSIONEXTENTUSAGE(String key) {
		super(key);
	}
}
