/*
 * Wraps a plane angle measure built from a token and tags it as IFCMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCPOSITIVEPLANEANGLEMEASURE extends SuperRoot implements IFCMEASUREVALUE {

	protected IFCPLANEANGLEMEASURE value;

	/**
	 * The token is passed unchanged to IFCPLANEANGLEMEASURE. The wrapper keeps that single inner
	 * instance, which getValue returns.
	 */
	public IFCPOSITIVEPLANEANGLEMEASURE(String token) {
		value = new IFCPLANEANGLEMEASURE(token);
	}

	public IFCPLANEANGLEMEASURE getValue() {
		return value;
	}
}
