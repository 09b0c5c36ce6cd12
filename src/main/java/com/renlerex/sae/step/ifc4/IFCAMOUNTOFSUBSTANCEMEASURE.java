/*
 * REAL subtype marked IFCMEASUREVALUE; its constructor forwards the token to REAL.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCAMOUNTOFSUBSTANCEMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCAMOUNTOFSUBSTANCEMEASURE(String token) {
		super(token);
	}
}
