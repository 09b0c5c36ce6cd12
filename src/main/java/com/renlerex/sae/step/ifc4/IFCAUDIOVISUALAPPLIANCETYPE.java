/*
 * Flow terminal type that adds a predefined appliance type, read from position 9 once the
 * superclass has filled its own attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAUDIOVISUALAPPLIANCETYPE extends IFCFLOWTERMINALTYPE {
	protected IFCAUDIOVISUALAPPLIANCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCAUDIOVISUALAPPLIANCETYPEENUM.class);
	}
}
