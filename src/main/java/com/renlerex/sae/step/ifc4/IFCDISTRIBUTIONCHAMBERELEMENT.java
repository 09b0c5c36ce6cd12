/*
 * Flow element that adds one predefined type, read from position 8 once the inherited attributes
 * are set.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISTRIBUTIONCHAMBERELEMENT extends IFCDISTRIBUTIONFLOWELEMENT {
	protected IFCDISTRIBUTIONCHAMBERELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCDISTRIBUTIONCHAMBERELEMENTTYPEENUM.class);
	}
}
