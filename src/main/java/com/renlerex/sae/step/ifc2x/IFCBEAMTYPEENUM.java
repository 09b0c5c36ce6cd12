/*
 * Closed set of beam type values. Each constant passes its key string to ENUMERATION, and the
 * private constructor keeps any other instance from being created outside this class.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCBEAMTYPEENUM extends ENUMERATION {

	public static final IFCBEAMTYPEENUM BEAM = new IFCBEAMTYPEENUM("BEAM"),
		JOIST = new IFCBEAMTYPEENUM("JOIST"),
		LINTEL = new IFCBEAMTYPEENUM("LINTEL"),
		T_BEAM = new IFCBEAMTYPEENUM("T_BEAM"),
		USERDEFINED = new IFCBEAMTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCBEAMTYPEENUM("NOTDEFINED");

	private IFCBEAMTYPEENUM(String key) {
		super(key);
	}
}
