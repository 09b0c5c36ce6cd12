/*
 * Flow terminal type that adds a predefined type at index 9, one index past where IFCMEDICALDEVICE
 * reads the same enum.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMEDICALDEVICETYPE extends IFCFLOWTERMINALTYPE {
	protected IFCMEDICALDEVICETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCMEDICALDEVICETYPEENUM.class);
	}
}
