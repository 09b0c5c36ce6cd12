/*
 * Energy conversion device type for coils, adding a predefined coil type from attribute position
 * 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOILTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCCOILTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOILTYPEENUM.class);
	}
}
