package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDIMENSIONCURVETERMINATOR extends IFCTERMINATORSYMBOL {
	protected IFCDIMENSIONEXTENTUSAGE Role;

	public IFCDIMENSIONEXTENTUSAGE getRole() {
		return Role;
	}

	public void setRole(IFCDIMENSIONEXTENTUSAGE value) {
		Role = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Positions 0 to 3 are not read here.
		Role = at(a, 4, IFCDIMENSIONEXTENTUSAGE.class);
	}
}
