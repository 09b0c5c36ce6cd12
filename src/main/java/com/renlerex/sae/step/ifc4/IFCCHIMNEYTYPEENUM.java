/*
 * Chimney type values; only USERDEFINED and NOTDEFINED exist, because the constructor is private.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCCHIMNEYTYPEENUM extends ENUMERATION {

	public static final IFCCHIMNEYTYPEENUM USERDEFINED = new IFCCHIMNEYTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCCHIMNEYTYPEENUM("NOTDEFINED");

	private IFCCHIMNEYTYPEENUM(String key) {
		super(key);
	}
}
