/*
 * REAL subtype built by passing its token string to REAL, marked as a derived measure value.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCMODULUSOFLINEARSUBGRADEREACTIONMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCMODULUSOFLINEARSUBGRADEREACTIONMEASURE(String token) {
		super(token);
	}
}
