/*
 * Curtain wall type enum whose private constructor limits it to the USERDEFINED and NOTDEFINED
 * constants.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCCURTAINWALLTYPEENUM extends ENUMERATION {

	public static final IFCCURTAINWALLTYPEENUM USERDEFINED = new IFCCURTAINWALLTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCCURTAINWALLTYPEENUM("NOTDEFINED");

	private IFCCURTAINWALLTYPEENUM(String key) {
		super(key);
	}
}
