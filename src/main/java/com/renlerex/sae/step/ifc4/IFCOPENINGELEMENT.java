/*
 * Subtraction feature that reads a predefined type from index 8. Its transient HasFillings list is
 * not filled by setAllAttributes here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCOPENINGELEMENT extends IFCFEATUREELEMENTSUBTRACTION {
	protected IFCOPENINGELEMENTTYPEENUM PredefinedType;
	protected transient List<IFCRELFILLSELEMENT> HasFillings;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCOPENINGELEMENTTYPEENUM.class);
	}
}
