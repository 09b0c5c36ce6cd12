/*
 * Adds six inventory attributes to the group record, taking them from positions 5 through 10 of
 * the attribute list after the parent's setAllAttributes has run.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCINVENTORY extends IFCGROUP {
	protected IFCINVENTORYTYPEENUM InventoryType;
	protected IFCACTORSELECT Jurisdiction;
	protected IFCPERSON_VECTOR ResponsiblePersons;
	protected IFCCALENDARDATE LastUpdateDate;
	protected IFCCOSTVALUE CurrentValue;
	protected IFCCOSTVALUE OriginalValue;

	@Override
	public void setAllAttributes(List a) {
		// The parent runs first so inherited fields are set before these. The two cost fields
		// share one type, so only their order, 9 then 10, tells current from original.
		super.setAllAttributes(a);
		InventoryType = at(a, 5, IFCINVENTORYTYPEENUM.class);
		Jurisdiction = at(a, 6, IFCACTORSELECT.class);
		ResponsiblePersons = at(a, 7, IFCPERSON_VECTOR.class);
		LastUpdateDate = at(a, 8, IFCCALENDARDATE.class);
		CurrentValue = at(a, 9, IFCCOSTVALUE.class);
		OriginalValue = at(a, 10, IFCCOSTVALUE.class);
	}
}
