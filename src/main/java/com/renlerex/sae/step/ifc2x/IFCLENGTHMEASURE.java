/*
 * Wraps token text as a REAL that is both a measure value and a size selection.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCLENGTHMEASURE extends REAL implements IFCMEASUREVALUE, IFCSIZESELECT {

	public IFCLENGTHMEASURE(String token) {
		super(token);
	}
}
