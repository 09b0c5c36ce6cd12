/*
 * Closed enumeration of five pile types. The private constructor means only the listed constants,
 * each keyed by its own name, can exist.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCPILETYPEENUM extends ENUMERATION {

	public static final IFCPILETYPEENUM COHESION = new IFCPILETYPEENUM("COHESION"),
		FRICTION = new IFCPILETYPEENUM("FRICTION"),
		SUPPORT = new IFCPILETYPEENUM("SUPPORT"),
		USERDEFINED = new IFCPILETYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCPILETYPEENUM("NOTDEFINED");

	private IFCPILETYPEENUM(String key) {
		super(key);
	}
}
