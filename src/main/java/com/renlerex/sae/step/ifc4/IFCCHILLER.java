/*
 * Energy conversion device for chillers, adding a predefined chiller type from attribute position
 * 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCHILLER extends IFCENERGYCONVERSIONDEVICE {
	protected IFCCHILLERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCHILLERTYPEENUM.class);
	}
}
