/*
 * Two keyed constants for logical operators; with a private constructor, no further instances can
 * be made outside the class.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCLOGICALOPERATORENUM extends ENUMERATION {

	public static final IFCLOGICALOPERATORENUM LOGICALAND = new IFCLOGICALOPERATORENUM("LOGICALAND"),
		LOGICALOR = new IFCLOGICALOPERATORENUM("LOGICALOR");

	private IFCLOGICALOPERATORENUM(String key) {
		super(key);
	}
}
