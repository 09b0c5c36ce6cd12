/*
 * Structural activity adding a DestabilizingLoad flag at index 9, after the activity's own 7 and
 * 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALACTION extends IFCSTRUCTURALACTIVITY {
	protected IFCBOOLEAN DestabilizingLoad;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DestabilizingLoad = at(a, 9, IFCBOOLEAN.class);
	}
}
