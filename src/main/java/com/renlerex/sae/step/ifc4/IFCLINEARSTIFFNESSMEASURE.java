/*
 * REAL-based measure built from a token that also fits the translational stiffness select type.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCLINEARSTIFFNESSMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE, IFCTRANSLATIONALSTIFFNESSSELECT {

	public IFCLINEARSTIFFNESSMEASURE(String token) {
		super(token);
	}
}
