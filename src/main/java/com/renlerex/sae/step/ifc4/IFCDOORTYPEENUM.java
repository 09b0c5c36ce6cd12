/*
 * Five-value enumeration that includes USERDEFINED and NOTDEFINED. Because the constructor is
 * private, these five constants are the only instances the class creates.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCDOORTYPEENUM extends ENUMERATION {

	public static final IFCDOORTYPEENUM DOOR = new IFCDOORTYPEENUM("DOOR"),
		GATE = new IFCDOORTYPEENUM("GATE"),
		TRAPDOOR = new IFCDOORTYPEENUM("TRAPDOOR"),
		USERDEFINED = new IFCDOORTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCDOORTYPEENUM("NOTDEFINED");

	private IFCDOORTYPEENUM(String key) {
		super(key);
	}
}
