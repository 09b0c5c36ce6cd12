package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCDERIVEDUNIT extends SuperRoot implements IFCUNIT {
	protected IFCDERIVEDUNITELEMENT_VECTOR Elements;
	protected IFCDERIVEDUNITENUM UnitType;
	protected IFCLABEL UserDefinedType;

	public IFCDERIVEDUNITELEMENT_VECTOR getElements() {
		return Elements;
	}

	public IFCDERIVEDUNITENUM getUnitType() {
		return UnitType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Order is fixed: elements at 0, unit type at 1, user-defined label at 2.
		Elements = at(a, 0, IFCDERIVEDUNITELEMENT_VECTOR.class);
		UnitType = at(a, 1, IFCDERIVEDUNITENUM.class);
		UserDefinedType = at(a, 2, IFCLABEL.class);
	}
}
