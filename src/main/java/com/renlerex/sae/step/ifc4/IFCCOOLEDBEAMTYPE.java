/*
 * Cooled beam type definition that shares the cooled beam enum, with PredefinedType set via at
 * with index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOOLEDBEAMTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCOOLEDBEAMTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOOLEDBEAMTYPEENUM.class);
	}
}
