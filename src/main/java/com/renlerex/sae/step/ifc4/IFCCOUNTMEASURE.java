/*
 * Measure value that is a NUMBER, built from the token unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.NUMBER;

public class IFCCOUNTMEASURE extends NUMBER implements IFCMEASUREVALUE {

	public IFCCOUNTMEASURE(String token) {
		super(token);
	}
}
