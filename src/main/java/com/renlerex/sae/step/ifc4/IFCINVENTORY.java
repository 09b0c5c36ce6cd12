/*
 * Extends a group with inventory data read from positions 5 to 10: a type enum, a jurisdiction,
 * responsible persons, a date and two cost values.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINVENTORY extends IFCGROUP {
	protected IFCINVENTORYTYPEENUM PredefinedType;
	protected IFCACTORSELECT Jurisdiction;
	protected List<IFCPERSON> ResponsiblePersons;
	protected IFCDATE LastUpdateDate;
	protected IFCCOSTVALUE CurrentValue;
	protected IFCCOSTVALUE OriginalValue;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 5, IFCINVENTORYTYPEENUM.class);
		Jurisdiction = at(a, 6, IFCACTORSELECT.class);
		// Assigned through the raw List class, so the IFCPERSON element type is not checked at
		// this point.
		ResponsiblePersons = at(a, 7, List.class);
		LastUpdateDate = at(a, 8, IFCDATE.class);
		CurrentValue = at(a, 9, IFCCOSTVALUE.class);
		OriginalValue = at(a, 10, IFCCOSTVALUE.class);
	}
}
