/*
 * Named enumeration of allowed values with a unit, read from indexes 0 to 2 of the attribute list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYENUMERATION extends IFCPROPERTYABSTRACTION {
	protected IFCLABEL Name;
	protected List<IFCVALUE> EnumerationValues;
	protected IFCUNIT Unit;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		EnumerationValues = at(a, 1, List.class);
		Unit = at(a, 2, IFCUNIT.class);
	}
}
