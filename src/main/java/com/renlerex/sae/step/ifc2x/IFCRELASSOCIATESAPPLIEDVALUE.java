/*
 * Association with an applied value, read from position 5 after the related objects at 4.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSOCIATESAPPLIEDVALUE extends IFCRELASSOCIATES {
	protected IFCAPPLIEDVALUE RelatingAppliedValue;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingAppliedValue = at(a, 5, IFCAPPLIEDVALUE.class);
	}
}
