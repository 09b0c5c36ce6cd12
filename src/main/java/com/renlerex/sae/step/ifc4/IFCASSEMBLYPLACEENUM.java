/*
 * ENUMERATION subclass with three constants built from their key strings.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCASSEMBLYPLACEENUM extends ENUMERATION {

	public static final IFCASSEMBLYPLACEENUM SITE = new IFCASSEMBLYPLACEENUM("SITE"),
		FACTORY = new IFCASSEMBLYPLACEENUM("FACTORY"),
		NOTDEFINED = new IFCASSEMBLYPLACEENUM("NOTDEFINED");

	/**
	 * Private, so code outside this class cannot add instances.
	 */
	private IFCASSEMBLYPLACEENUM(String key) {
		super(key);
	}
}
