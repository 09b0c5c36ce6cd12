/*
 * Holds one IFCAPPLIEDVALUE, a vector of them, an arithmetic operator enumeration, a name and a
 * description; only the last two have accessors.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPLIEDVALUERELATIONSHIP extends SuperRoot {
	protected IFCAPPLIEDVALUE ComponentOfTotal;
	protected IFCAPPLIEDVALUE_VECTOR Components;
	protected IFCARITHMETICOPERATORENUM ArithmeticOperator;
	protected IFCLABEL Name;
	protected IFCTEXT Description;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Indices 0 to 4 follow the field order, after super.setAllAttributes has assigned any
		// inherited fields.
		ComponentOfTotal = at(a, 0, IFCAPPLIEDVALUE.class);
		Components = at(a, 1, IFCAPPLIEDVALUE_VECTOR.class);
		ArithmeticOperator = at(a, 2, IFCARITHMETICOPERATORENUM.class);
		Name = at(a, 3, IFCLABEL.class);
		Description = at(a, 4, IFCTEXT.class);
	}
}
