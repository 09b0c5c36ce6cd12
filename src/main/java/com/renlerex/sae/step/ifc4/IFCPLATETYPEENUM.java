/*
 * Fixed set of four plate type constants, each built with its own key. The private constructor
 * keeps other classes from adding values. IFCPLATE and IFCPLATETYPE hold these constants.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCPLATETYPEENUM extends ENUMERATION {

	public static final IFCPLATETYPEENUM CURTAIN_PANEL = new IFCPLATETYPEENUM("CURTAIN_PANEL"),
		SHEET = new IFCPLATETYPEENUM("SHEET"),
		USERDEFINED = new IFCPLATETYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCPLATETYPEENUM("NOTDEFINED");

	private IFCPLATETYPEENUM(String key) {
		super(key);
	}
}
