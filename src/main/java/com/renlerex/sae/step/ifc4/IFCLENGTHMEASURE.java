/*
 * REAL-based length built from a token, accepted as a bending parameter select, a measure value
 * and a size select.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCLENGTHMEASURE extends REAL implements IFCBENDINGPARAMETERSELECT, IFCMEASUREVALUE, IFCSIZESELECT {

	public IFCLENGTHMEASURE(String token) {
		super(token);
	}
}
