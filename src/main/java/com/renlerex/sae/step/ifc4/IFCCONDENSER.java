/*
 * Energy conversion device for condensers, with PredefinedType set via at with index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONDENSER extends IFCENERGYCONVERSIONDEVICE {
	protected IFCCONDENSERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCONDENSERTYPEENUM.class);
	}
}
