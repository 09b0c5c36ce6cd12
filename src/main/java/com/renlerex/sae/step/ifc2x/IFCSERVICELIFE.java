/*
 * Reads a service-life type constant and a duration from positions 5 and 6 after the superclass
 * call. No getters are defined.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSERVICELIFE extends IFCCONTROL {
	protected IFCSERVICELIFETYPEENUM ServiceLifeType;
	protected IFCTIMEMEASURE ServiceLifeDuration;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ServiceLifeType = at(a, 5, IFCSERVICELIFETYPEENUM.class);
		ServiceLifeDuration = at(a, 6, IFCTIMEMEASURE.class);
	}
}
