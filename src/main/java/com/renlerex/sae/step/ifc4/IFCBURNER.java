/*
 * Energy conversion device for burners, adding a predefined burner type from attribute position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBURNER extends IFCENERGYCONVERSIONDEVICE {
	protected IFCBURNERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCBURNERTYPEENUM.class);
	}
}
