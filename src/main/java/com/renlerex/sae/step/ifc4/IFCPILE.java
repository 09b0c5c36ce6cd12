/*
 * Building element that adds a pile predefined type at index 8 and a construction type at index 9.
 * Only the predefined type has a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPILE extends IFCBUILDINGELEMENT {
	protected IFCPILETYPEENUM PredefinedType;
	protected IFCPILECONSTRUCTIONENUM ConstructionType;

	public IFCPILETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCPILETYPEENUM.class);
		ConstructionType = at(a, 9, IFCPILECONSTRUCTIONENUM.class);
	}
}
