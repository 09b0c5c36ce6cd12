/*
 * Seven scale constants, including USERDEFINED and NOTDEFINED as fallbacks. Because the
 * constructor is private, no code outside this class can create further instances.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCSOUNDSCALEENUM extends ENUMERATION {

	public static final IFCSOUNDSCALEENUM DBA = new IFCSOUNDSCALEENUM("DBA"),
		DBB = new IFCSOUNDSCALEENUM("DBB"),
		DBC = new IFCSOUNDSCALEENUM("DBC"),
		NC = new IFCSOUNDSCALEENUM("NC"),
		NR = new IFCSOUNDSCALEENUM("NR"),
		USERDEFINED = new IFCSOUNDSCALEENUM("USERDEFINED"),
		NOTDEFINED = new IFCSOUNDSCALEENUM("NOTDEFINED");

	private IFCSOUNDSCALEENUM(String key) {
		super(key);
	}
}
