/*
 * Structural activity extended with a destabilizing flag and a link to the reaction that caused
 * it, taken from positions 9 and 10.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCSTRUCTURALACTION extends IFCSTRUCTURALACTIVITY {
	protected BOOLEAN DestabilizingLoad;
	protected IFCSTRUCTURALREACTION CausedBy;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DestabilizingLoad = at(a, 9, BOOLEAN.class);
		CausedBy = at(a, 10, IFCSTRUCTURALREACTION.class);
	}
}
