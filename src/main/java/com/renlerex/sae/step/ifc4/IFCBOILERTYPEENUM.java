/*
 * Fixed set of boiler type values; the private constructor keeps the four constants below as the
 * only instances.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCBOILERTYPEENUM extends ENUMERATION {

	public static final IFCBOILERTYPEENUM WATER = new IFCBOILERTYPEENUM("WATER"),
		STEAM = new IFCBOILERTYPEENUM("STEAM"),
		USERDEFINED = new IFCBOILERTYPEENUM("USERDEFINED"),
		NOTDEFINED = new IFCBOILERTYPEENUM("NOTDEFINED");

	private IFCBOILERTYPEENUM(String key) {
		super(key);
	}
}
