/*
 * Condenser type definition that shares the condenser enum, with PredefinedType set via at with
 * index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONDENSERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCONDENSERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCONDENSERTYPEENUM.class);
	}
}
