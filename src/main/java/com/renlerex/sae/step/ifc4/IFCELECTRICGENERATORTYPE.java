/*
 * Energy conversion device type that adds a predefined type at position 9, read after the
 * inherited type attributes are set.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELECTRICGENERATORTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCELECTRICGENERATORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCELECTRICGENERATORTYPEENUM.class);
	}
}
