/*
 * REAL built from a token, usable as a measure value or as an orientation select.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCPLANEANGLEMEASURE extends REAL implements IFCMEASUREVALUE, IFCORIENTATIONSELECT {

	public IFCPLANEANGLEMEASURE(String token) {
		super(token);
	}
}
