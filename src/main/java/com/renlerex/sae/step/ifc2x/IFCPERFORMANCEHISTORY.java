/*
 * Control subtype adding a life cycle phase label, taken from index 5.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPERFORMANCEHISTORY extends IFCCONTROL {
	protected IFCLABEL LifeCyclePhase;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LifeCyclePhase = at(a, 5, IFCLABEL.class);
	}
}
