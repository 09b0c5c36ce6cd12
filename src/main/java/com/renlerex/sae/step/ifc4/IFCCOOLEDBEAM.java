/*
 * Energy conversion device for cooled beams, with PredefinedType set via at with index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOOLEDBEAM extends IFCENERGYCONVERSIONDEVICE {
	protected IFCCOOLEDBEAMTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCOOLEDBEAMTYPEENUM.class);
	}
}
