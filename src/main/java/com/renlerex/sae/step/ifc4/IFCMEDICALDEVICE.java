/*
 * Flow terminal that adds one predefined type, read from index 8 after the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMEDICALDEVICE extends IFCFLOWTERMINAL {
	protected IFCMEDICALDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCMEDICALDEVICETYPEENUM.class);
	}
}
