/*
 * Fixed set of two direction constants. The private constructor stops other code from creating
 * further values.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCRIBPLATEDIRECTIONENUM extends ENUMERATION {

	public static final IFCRIBPLATEDIRECTIONENUM DIRECTION_X = new IFCRIBPLATEDIRECTIONENUM("DIRECTION_X"),
		DIRECTION_Y = new IFCRIBPLATEDIRECTIONENUM("DIRECTION_Y");

	private IFCRIBPLATEDIRECTIONENUM(String key) {
		super(key);
	}
}
