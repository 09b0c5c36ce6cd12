/*
 * Three axis constants; the private constructor keeps them the only instances, and
 * IFCMATERIALLAYERSETUSAGE and IFCMATERIALLAYERWITHOFFSETS hold them.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCLAYERSETDIRECTIONENUM extends ENUMERATION {

	public static final IFCLAYERSETDIRECTIONENUM AXIS1 = new IFCLAYERSETDIRECTIONENUM("AXIS1"),
		AXIS2 = new IFCLAYERSETDIRECTIONENUM("AXIS2"),
		AXIS3 = new IFCLAYERSETDIRECTIONENUM("AXIS3");

	private IFCLAYERSETDIRECTIONENUM(String key) {
		super(key);
	}
}
