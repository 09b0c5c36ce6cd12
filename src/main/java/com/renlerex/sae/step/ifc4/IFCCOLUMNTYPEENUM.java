/*
 * Closed set of column type constants, each built from its key string; the private constructor
 * means only the four constants declared here can exist.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCCOLUMNTYPEENUM extends ENUMERATION {

	public static final IFCCOLUMNTYPEENUM COLUMN = new IFCCOLUMNTYPEENUM("COLUMN"),
		PILASTER = new IFCCOLUMNTYPEENUM("PILASTER"),
		USERDEFINED = new IFCCOLUMNTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCCOLUMNTYPEENUM("NOTDEFINED");

	private IFCCOLUMNTYPEENUM(String key) {
		super(key);
	}
}
