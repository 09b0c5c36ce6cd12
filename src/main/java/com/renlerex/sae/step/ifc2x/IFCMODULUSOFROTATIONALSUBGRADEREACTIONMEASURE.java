/*
 * REAL subtype constructed from a token string and marked as a derived measure value.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCMODULUSOFROTATIONALSUBGRADEREACTIONMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMODULUSOFROTATIONALSUBGRADEREACTIONMEASURE(String token) {
		super(token);
	}
}
