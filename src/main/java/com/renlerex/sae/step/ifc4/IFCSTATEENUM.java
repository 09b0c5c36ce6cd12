/*
 * Fixed set of five access states, from READWRITE to READONLYLOCKED. The private constructor keeps
 * these the only instances, and IFCSIMPLEPROPERTYTEMPLATE uses one as its AccessState.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCSTATEENUM extends ENUMERATION {

	public static final IFCSTATEENUM READWRITE = new IFCSTATEENUM("READWRITE"),
		READONLY = new IFCSTATEENUM("READONLY"),
		LOCKED = new IFCSTATEENUM("LOCKED"),
		READWRITELOCKED = new IFCSTATEENUM("READWRITELOCKED"),
		READONLYLOCKED = new IFCSTATEENUM("READONLYLOCKED");

	private IFCSTATEENUM(String key) {
		super(key);
	}
}
