/*
 * IFCCONTROL extended with a type enum, a status label and a long text, read from positions 6 to 8
 * after the superclass call on the same list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCACTIONREQUEST extends IFCCONTROL {
	protected IFCACTIONREQUESTTYPEENUM PredefinedType;
	protected IFCLABEL Status;
	protected IFCTEXT LongDescription;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 6, IFCACTIONREQUESTTYPEENUM.class);
		Status = at(a, 7, IFCLABEL.class);
		LongDescription = at(a, 8, IFCTEXT.class);
	}
}
