/*
 * Real-valued measure that is both a derived measure value and a rotational stiffness select
 * choice.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCROTATIONALSTIFFNESSMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE, IFCROTATIONALSTIFFNESSSELECT {

	public IFCROTATIONALSTIFFNESSMEASURE(String token) {
		super(token);
	}
}
