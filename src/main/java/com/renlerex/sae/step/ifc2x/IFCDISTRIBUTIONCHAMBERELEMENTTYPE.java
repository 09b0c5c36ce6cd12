package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDISTRIBUTIONCHAMBERELEMENTTYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
	protected IFCDISTRIBUTIONCHAMBERELEMENTTYPEENUM PredefinedType;

	public IFCDISTRIBUTIONCHAMBERELEMENTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCDISTRIBUTIONCHAMBERELEMENTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Indices 0 to 8 are not read here, so index 9 is this class's only slot.
		PredefinedType = at(a, 9, IFCDISTRIBUTIONCHAMBERELEMENTTYPEENUM.class);
	}
}
