/*
 * A REAL built from one token that implements IFCMEASUREVALUE, not the derived-measure interface.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCTHERMODYNAMICTEMPERATUREMEASURE extends REAL implements IFCMEASUREVALUE {

	public IFCTHERMODYNAMICTEMPERATUREMEASURE(String token) {
		super(token);
	}
}
