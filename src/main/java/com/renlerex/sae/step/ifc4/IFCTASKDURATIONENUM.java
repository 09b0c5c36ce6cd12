/*
 * Closed set of three duration kinds, used by the task time's DurationType field; the private
 * constructor means only these constants exist.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCTASKDURATIONENUM extends ENUMERATION {

	public static final IFCTASKDURATIONENUM ELAPSEDTIME = new IFCTASKDURATIONENUM("ELAPSEDTIME"),
		WORKTIME = new IFCTASKDURATIONENUM("WORKTIME"),
		NOTDEFINED = new IFCTASKDURATIONENUM("NOTDEFINED");

	private IFCTASKDURATIONENUM(String key) {
		super(key);
	}
}
