/*
 * Cost item type enum; the private constructor limits it to the USERDEFINED and NOTDEFINED
 * constants.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCCOSTITEMTYPEENUM extends ENUMERATION {

	public static final IFCCOSTITEMTYPEENUM USERDEFINED = new IFCCOSTITEMTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCCOSTITEMTYPEENUM("NOTDEFINED");

	private IFCCOSTITEMTYPEENUM(String key) {
		super(key);
	}
}
