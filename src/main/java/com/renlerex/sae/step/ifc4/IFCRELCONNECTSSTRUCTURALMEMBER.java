/*
 * Connects a structural member to a structural connection. It records the boundary condition, an
 * extra connection condition, a supported length and a 3D placement for the conditions, read in
 * declaration order from positions 4 to 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONNECTSSTRUCTURALMEMBER extends IFCRELCONNECTS {
	protected IFCSTRUCTURALMEMBER RelatingStructuralMember;
	protected IFCSTRUCTURALCONNECTION RelatedStructuralConnection;
	protected IFCBOUNDARYCONDITION AppliedCondition;
	protected IFCSTRUCTURALCONNECTIONCONDITION AdditionalConditions;
	protected IFCLENGTHMEASURE SupportedLength;
	protected IFCAXIS2PLACEMENT3D ConditionCoordinateSystem;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingStructuralMember = at(a, 4, IFCSTRUCTURALMEMBER.class);
		RelatedStructuralConnection = at(a, 5, IFCSTRUCTURALCONNECTION.class);
		AppliedCondition = at(a, 6, IFCBOUNDARYCONDITION.class);
		AdditionalConditions = at(a, 7, IFCSTRUCTURALCONNECTIONCONDITION.class);
		SupportedLength = at(a, 8, IFCLENGTHMEASURE.class);
		// Position 9 is the last one read here; IFCRELCONNECTSWITHECCENTRICITY continues at 10.
		ConditionCoordinateSystem = at(a, 9, IFCAXIS2PLACEMENT3D.class);
	}
}
