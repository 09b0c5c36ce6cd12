/*
 * Type object that adds one predefined type at position 9, read after the inherited type
 * attributes are filled.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISTRIBUTIONCHAMBERELEMENTTYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
	protected IFCDISTRIBUTIONCHAMBERELEMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCDISTRIBUTIONCHAMBERELEMENTTYPEENUM.class);
	}
}
