/*
 * Wraps an illuminance token as a REAL and can serve as a derived measure value.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCILLUMINANCEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCILLUMINANCEMEASURE(String token) {
		super(token);
	}
}
