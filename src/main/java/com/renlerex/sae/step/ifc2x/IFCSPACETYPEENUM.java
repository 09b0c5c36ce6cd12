/*
 * Fixed set of two space-type values; the private constructor stops any other class from creating
 * further instances.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCSPACETYPEENUM extends ENUMERATION {

	public static final IFCSPACETYPEENUM USERDEFINED = new IFCSPACETYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCSPACETYPEENUM("NOTDEFINED");

	private IFCSPACETYPEENUM(String key) {
		super(key);
	}
}
