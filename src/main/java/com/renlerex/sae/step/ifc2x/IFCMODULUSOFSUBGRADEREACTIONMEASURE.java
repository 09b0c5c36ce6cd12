/*
 * REAL subtype created from a token string, tagged as a derived measure value.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCMODULUSOFSUBGRADEREACTIONMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMODULUSOFSUBGRADEREACTIONMEASURE(String token) {
		super(token);
	}
}
