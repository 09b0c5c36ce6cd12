/*
 * Type-level tendon data: once the superclass has read the list, positions 9 to 12 fill the
 * predefined type, nominal diameter, cross-section area and sheath diameter. There are no getters,
 * so these values can be reached only from this package or from subclasses.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTENDONTYPE extends IFCREINFORCINGELEMENTTYPE {
	protected IFCTENDONTYPEENUM PredefinedType;
	protected IFCPOSITIVELENGTHMEASURE NominalDiameter;
	protected IFCAREAMEASURE CrossSectionArea;
	protected IFCPOSITIVELENGTHMEASURE SheathDiameter;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCTENDONTYPEENUM.class);
		NominalDiameter = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		CrossSectionArea = at(a, 11, IFCAREAMEASURE.class);
		SheathDiameter = at(a, 12, IFCPOSITIVELENGTHMEASURE.class);
	}
}
