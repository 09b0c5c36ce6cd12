/*
 * Wraps a length measure built from a text token and adds three select interfaces.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCPOSITIVELENGTHMEASURE extends SuperRoot implements IFCHATCHLINEDISTANCESELECT, IFCMEASUREVALUE, IFCSIZESELECT {

	protected IFCLENGTHMEASURE value;

	/**
	 * The token goes straight to the IFCLENGTHMEASURE constructor, and the result is built once
	 * and kept. getValue returns that same inner object each time.
	 */
	public IFCPOSITIVELENGTHMEASURE(String token) {
		value = new IFCLENGTHMEASURE(token);
	}

	public IFCLENGTHMEASURE getValue() {
		return value;
	}
}
