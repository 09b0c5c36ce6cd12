/*
 * Fastener element that reads its nominal diameter, nominal length and predefined type from
 * indices 8, 9 and 10 of the attribute list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMECHANICALFASTENER extends IFCELEMENTCOMPONENT {
	protected IFCPOSITIVELENGTHMEASURE NominalDiameter;
	protected IFCPOSITIVELENGTHMEASURE NominalLength;
	protected IFCMECHANICALFASTENERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		// Inherited attributes are set first, and this class's own attributes start at index 8.
		super.setAllAttributes(a);
		NominalDiameter = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		NominalLength = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		PredefinedType = at(a, 10, IFCMECHANICALFASTENERTYPEENUM.class);
	}
}
