/*
 * Burner type values; only USERDEFINED and NOTDEFINED exist, because the constructor is private.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCBURNERTYPEENUM extends ENUMERATION {

	public static final IFCBURNERTYPEENUM USERDEFINED = new IFCBURNERTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCBURNERTYPEENUM("NOTDEFINED");

	private IFCBURNERTYPEENUM(String key) {
		super(key);
	}
}
