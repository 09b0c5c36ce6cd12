/*
 * Control that adds a life-cycle phase label at index 6 and a predefined type at index 7 after the
 * inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPERFORMANCEHISTORY extends IFCCONTROL {
	protected IFCLABEL LifeCyclePhase;
	protected IFCPERFORMANCEHISTORYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LifeCyclePhase = at(a, 6, IFCLABEL.class);
		PredefinedType = at(a, 7, IFCPERFORMANCEHISTORYTYPEENUM.class);
	}
}
