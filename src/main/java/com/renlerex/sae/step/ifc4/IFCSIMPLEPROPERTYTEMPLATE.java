/*
 * Property template for a simple property, holding its template type, primary and secondary
 * measure types and units, an enumeration, an expression label and an access state. Its eight
 * fields use indices 4 to 11, set after the super call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSIMPLEPROPERTYTEMPLATE extends IFCPROPERTYTEMPLATE {
	protected IFCSIMPLEPROPERTYTEMPLATETYPEENUM TemplateType;
	protected IFCLABEL PrimaryMeasureType;
	protected IFCLABEL SecondaryMeasureType;
	protected IFCPROPERTYENUMERATION Enumerators;
	protected IFCUNIT PrimaryUnit;
	protected IFCUNIT SecondaryUnit;
	protected IFCLABEL Expression;
	protected IFCSTATEENUM AccessState;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TemplateType = at(a, 4, IFCSIMPLEPROPERTYTEMPLATETYPEENUM.class);
		PrimaryMeasureType = at(a, 5, IFCLABEL.class);
		SecondaryMeasureType = at(a, 6, IFCLABEL.class);
		Enumerators = at(a, 7, IFCPROPERTYENUMERATION.class);
		PrimaryUnit = at(a, 8, IFCUNIT.class);
		SecondaryUnit = at(a, 9, IFCUNIT.class);
		Expression = at(a, 10, IFCLABEL.class);
		// AccessState is an IFCSTATEENUM, one of five fixed values such as READONLY or LOCKED.
		AccessState = at(a, 11, IFCSTATEENUM.class);
	}
}
