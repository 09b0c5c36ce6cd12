/*
 * Energy conversion device that adds a predefined type, read from position 8 after the inherited
 * attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELECTRICMOTOR extends IFCENERGYCONVERSIONDEVICE {
	protected IFCELECTRICMOTORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCELECTRICMOTORTYPEENUM.class);
	}
}
