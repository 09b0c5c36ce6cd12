/*
 * Adds a Voids list from position 1; List.class cannot check its IFCCLOSEDSHELL element type.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCADVANCEDBREPWITHVOIDS extends IFCADVANCEDBREP {
	protected List<IFCCLOSEDSHELL> Voids;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Voids = at(a, 1, List.class);
	}
}
