/*
 * Adds PredefinedType with index 9 after the superclass fields; Ifc2xPredefinedTypeUtils looks up
 * its public getPredefinedType by reflection, so that name must stay.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCAIRTERMINALBOXTYPE extends IFCFLOWCONTROLLERTYPE {
	protected IFCAIRTERMINALBOXTYPEENUM PredefinedType;

	public IFCAIRTERMINALBOXTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCAIRTERMINALBOXTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCAIRTERMINALBOXTYPEENUM.class);
	}
}
