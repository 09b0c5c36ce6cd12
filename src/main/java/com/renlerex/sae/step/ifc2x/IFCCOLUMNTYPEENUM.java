/*
 * Three column type values built from key strings; the private constructor keeps the set closed
 * outside this class.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCCOLUMNTYPEENUM extends ENUMERATION {

	public static final IFCCOLUMNTYPEENUM COLUMN = new IFCCOLUMNTYPEENUM("COLUMN"),
		USERDEFINED = new IFCCOLUMNTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCCOLUMNTYPEENUM("NOTDEFINED");

	private IFCCOLUMNTYPEENUM(String key) {
		super(key);
	}
}
