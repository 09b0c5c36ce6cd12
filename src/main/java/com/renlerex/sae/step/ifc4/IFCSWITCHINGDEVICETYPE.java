/*
 * Type counterpart of the switching device, reading the same enumeration one place later, at
 * position 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSWITCHINGDEVICETYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCSWITCHINGDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSWITCHINGDEVICETYPEENUM.class);
	}
}
