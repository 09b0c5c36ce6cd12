/*
 * Enumeration of two profile kinds, each a shared constant built from its key.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCPROFILETYPEENUM extends ENUMERATION {

	public static final IFCPROFILETYPEENUM CURVE = new IFCPROFILETYPEENUM("CURVE"),
		AREA = new IFCPROFILETYPEENUM("AREA");

	/**
	 * The constructor is private, so code outside this class cannot create further values.
	 */
	private IFCPROFILETYPEENUM(String key) {
		super(key);
	}
}
