/*
 * Construction resource that reads its subcontract type from position 10 once the inherited step
 * has run.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSUBCONTRACTRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCSUBCONTRACTRESOURCETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 10, IFCSUBCONTRACTRESOURCETYPEENUM.class);
	}
}
