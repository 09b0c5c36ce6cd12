/*
 * Flow terminal entity that adds a predefined appliance type, read from attribute position 8 after
 * the inherited attributes are set.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAUDIOVISUALAPPLIANCE extends IFCFLOWTERMINAL {
	protected IFCAUDIOVISUALAPPLIANCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCAUDIOVISUALAPPLIANCETYPEENUM.class);
	}
}
