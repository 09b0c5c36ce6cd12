/*
 * Fixed set of two keyed constants; the private constructor stops any other instance from being
 * made outside this class.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCJUNCTIONBOXTYPEENUM extends ENUMERATION {

	public static final IFCJUNCTIONBOXTYPEENUM USERDEFINED = new IFCJUNCTIONBOXTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCJUNCTIONBOXTYPEENUM("NOTDEFINED");

	private IFCJUNCTIONBOXTYPEENUM(String key) {
		super(key);
	}
}
