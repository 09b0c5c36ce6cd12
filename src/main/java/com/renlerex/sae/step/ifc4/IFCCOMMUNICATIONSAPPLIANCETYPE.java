/*
 * Type-level counterpart of the communications appliance that shares its enum; its PredefinedType
 * comes from at with index 9, while the occurrence class uses index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMMUNICATIONSAPPLIANCETYPE extends IFCFLOWTERMINALTYPE {
	protected IFCCOMMUNICATIONSAPPLIANCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOMMUNICATIONSAPPLIANCETYPEENUM.class);
	}
}
