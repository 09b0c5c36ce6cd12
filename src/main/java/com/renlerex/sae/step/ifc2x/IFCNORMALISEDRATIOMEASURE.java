/*
 * Measure that wraps, rather than extends, an IFCRATIOMEASURE created from the same token string,
 * and exposes it through getValue.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCNORMALISEDRATIOMEASURE extends SuperRoot implements IFCCOLOURORFACTOR, IFCMEASUREVALUE, IFCSIZESELECT {

	protected IFCRATIOMEASURE value;

	public IFCNORMALISEDRATIOMEASURE(String token) {
		value = new IFCRATIOMEASURE(token);
	}

	public IFCRATIOMEASURE getValue() {
		return value;
	}
}
