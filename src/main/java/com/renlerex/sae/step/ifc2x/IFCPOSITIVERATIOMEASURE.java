/*
 * Wraps a ratio measure built from a token and tags it as both a measure value and a size select.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCPOSITIVERATIOMEASURE extends SuperRoot implements IFCMEASUREVALUE, IFCSIZESELECT {

	protected IFCRATIOMEASURE value;

	public IFCPOSITIVERATIOMEASURE(String token) {
		// The inner IFCRATIOMEASURE is created once, here, and getValue returns it.
		value = new IFCRATIOMEASURE(token);
	}

	public IFCRATIOMEASURE getValue() {
		return value;
	}
}
