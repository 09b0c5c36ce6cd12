/*
 * Fastener type that reads predefined type, diameter and length from indices 9, 10 and 11. This
 * order differs from IFCMECHANICALFASTENER, which reads the same three fields as diameter, length,
 * type.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMECHANICALFASTENERTYPE extends IFCELEMENTCOMPONENTTYPE {
	protected IFCMECHANICALFASTENERTYPEENUM PredefinedType;
	protected IFCPOSITIVELENGTHMEASURE NominalDiameter;
	protected IFCPOSITIVELENGTHMEASURE NominalLength;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCMECHANICALFASTENERTYPEENUM.class);
		NominalDiameter = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		NominalLength = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
	}
}
