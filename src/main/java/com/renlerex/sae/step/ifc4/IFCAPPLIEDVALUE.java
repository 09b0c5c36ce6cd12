/*
 * SuperRoot entity implementing three select interfaces and holding ten attributes read from
 * positions 0 to 9, among them a value select, a unit basis, two dates and an operator enum.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPLIEDVALUE extends SuperRoot implements IFCMETRICVALUESELECT, IFCOBJECTREFERENCESELECT, IFCRESOURCEOBJECTSELECT {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCAPPLIEDVALUESELECT AppliedValue;
	protected IFCMEASUREWITHUNIT UnitBasis;
	protected IFCDATE ApplicableDate;
	protected IFCDATE FixedUntilDate;
	protected IFCLABEL Category;
	protected IFCLABEL Condition;
	protected IFCARITHMETICOPERATORENUM ArithmeticOperator;
	/**
	 * Components holds other IFCAPPLIEDVALUE objects, so values can nest; its List.class read
	 * checks no element type.
	 */
	protected List<IFCAPPLIEDVALUE> Components;
	/**
	 * Transient and not assigned here.
	 */
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReference;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		AppliedValue = at(a, 2, IFCAPPLIEDVALUESELECT.class);
		UnitBasis = at(a, 3, IFCMEASUREWITHUNIT.class);
		ApplicableDate = at(a, 4, IFCDATE.class);
		FixedUntilDate = at(a, 5, IFCDATE.class);
		Category = at(a, 6, IFCLABEL.class);
		Condition = at(a, 7, IFCLABEL.class);
		ArithmeticOperator = at(a, 8, IFCARITHMETICOPERATORENUM.class);
		Components = at(a, 9, List.class);
	}
}
