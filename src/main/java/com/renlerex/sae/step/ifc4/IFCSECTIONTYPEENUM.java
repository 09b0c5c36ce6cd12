/*
 * Closed set of exactly two values, UNIFORM and TAPERED; the private constructor stops any other
 * code from making more.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCSECTIONTYPEENUM extends ENUMERATION {

	public static final IFCSECTIONTYPEENUM UNIFORM = new IFCSECTIONTYPEENUM("UNIFORM"),
		TAPERED = new IFCSECTIONTYPEENUM("TAPERED");

	private IFCSECTIONTYPEENUM(String key) {
		super(key);
	}
}
