/*
 * Real-valued derived measure that also counts as an IFCMODULUSOFSUBGRADEREACTIONSELECT. Its token
 * goes to REAL unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCMODULUSOFSUBGRADEREACTIONMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE, IFCMODULUSOFSUBGRADEREACTIONSELECT {

	public IFCMODULUSOFSUBGRADEREACTIONMEASURE(String token) {
		super(token);
	}
}
