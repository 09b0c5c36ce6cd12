/*
 * Holds a parent profile, a 2D transformation operator and a label. These are read from positions
 * 2 to 4 of the attribute list once the super call has filled the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDERIVEDPROFILEDEF extends IFCPROFILEDEF {
	protected IFCPROFILEDEF ParentProfile;
	protected IFCCARTESIANTRANSFORMATIONOPERATOR2D Operator;
	protected IFCLABEL Label;

	public IFCPROFILEDEF getParentProfile() {
		return ParentProfile;
	}

	public IFCCARTESIANTRANSFORMATIONOPERATOR2D getOperator() {
		return Operator;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ParentProfile = at(a, 2, IFCPROFILEDEF.class);
		Operator = at(a, 3, IFCCARTESIANTRANSFORMATIONOPERATOR2D.class);
		Label = at(a, 4, IFCLABEL.class);
	}
}
