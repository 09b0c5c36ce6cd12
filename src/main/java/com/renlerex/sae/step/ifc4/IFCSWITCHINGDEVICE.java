/*
 * Flow controller that reads its switching device type from position 8 after the inherited step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSWITCHINGDEVICE extends IFCFLOWCONTROLLER {
	protected IFCSWITCHINGDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCSWITCHINGDEVICETYPEENUM.class);
	}
}
