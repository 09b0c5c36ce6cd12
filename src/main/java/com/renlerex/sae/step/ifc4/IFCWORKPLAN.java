/*
 * Reads PredefinedType from position 13, the position after 12, which is the last one
 * IFCWORKCONTROL reads.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWORKPLAN extends IFCWORKCONTROL {
	protected IFCWORKPLANTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 13, IFCWORKPLANTYPEENUM.class);
	}
}
