/*
 * IFCGROUP extended with nine attributes from positions 5 to 13: an identifier, four IFCCOSTVALUE
 * amounts, two actors, a responsible person and a date.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCASSET extends IFCGROUP {
	protected IFCIDENTIFIER Identification;
	protected IFCCOSTVALUE OriginalValue;
	protected IFCCOSTVALUE CurrentValue;
	protected IFCCOSTVALUE TotalReplacementCost;
	protected IFCACTORSELECT Owner;
	protected IFCACTORSELECT User;
	protected IFCPERSON ResponsiblePerson;
	protected IFCDATE IncorporationDate;
	protected IFCCOSTVALUE DepreciatedValue;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identification = at(a, 5, IFCIDENTIFIER.class);
		OriginalValue = at(a, 6, IFCCOSTVALUE.class);
		CurrentValue = at(a, 7, IFCCOSTVALUE.class);
		TotalReplacementCost = at(a, 8, IFCCOSTVALUE.class);
		Owner = at(a, 9, IFCACTORSELECT.class);
		User = at(a, 10, IFCACTORSELECT.class);
		ResponsiblePerson = at(a, 11, IFCPERSON.class);
		IncorporationDate = at(a, 12, IFCDATE.class);
		// DepreciatedValue comes last, at position 13 after the date, though it shares the cost
		// type of positions 6 to 8.
		DepreciatedValue = at(a, 13, IFCCOSTVALUE.class);
	}
}
