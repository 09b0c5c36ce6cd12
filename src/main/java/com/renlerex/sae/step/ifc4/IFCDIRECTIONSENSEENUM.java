/*
 * Two-value enumeration; because the constructor is private, POSITIVE and NEGATIVE are the only
 * instances this class creates.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCDIRECTIONSENSEENUM extends ENUMERATION {

	public static final IFCDIRECTIONSENSEENUM POSITIVE = new IFCDIRECTIONSENSEENUM("POSITIVE"),
		NEGATIVE = new IFCDIRECTIONSENSEENUM("NEGATIVE");

	private IFCDIRECTIONSENSEENUM(String key) {
		super(key);
	}
}
