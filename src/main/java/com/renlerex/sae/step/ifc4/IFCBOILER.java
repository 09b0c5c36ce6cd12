/*
 * Energy conversion device for boilers, adding a predefined boiler type from attribute position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOILER extends IFCENERGYCONVERSIONDEVICE {
	protected IFCBOILERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCBOILERTYPEENUM.class);
	}
}
