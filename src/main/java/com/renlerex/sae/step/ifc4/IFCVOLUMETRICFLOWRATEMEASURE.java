/*
 * REAL value from a token string, also usable as IFCDERIVEDMEASUREVALUE.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCVOLUMETRICFLOWRATEMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCVOLUMETRICFLOWRATEMEASURE(String token) {
		super(token);
	}
}
