/*
 * Measure value built on NUMBER, with the token passed unchanged to that constructor.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.NUMBER;

public class IFCNUMERICMEASURE extends NUMBER implements IFCMEASUREVALUE {

	public IFCNUMERICMEASURE(String token) {
		super(token);
	}
}
