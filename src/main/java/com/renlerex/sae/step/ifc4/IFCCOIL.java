/*
 * Energy conversion device for coils, adding a predefined coil type from attribute position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOIL extends IFCENERGYCONVERSIONDEVICE {
	protected IFCCOILTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCOILTYPEENUM.class);
	}
}
