/*
 * Adds a predefined type read from position 8; the matching type class reads its own from position
 * 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTRANSFORMER extends IFCENERGYCONVERSIONDEVICE {
	protected IFCTRANSFORMERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCTRANSFORMERTYPEENUM.class);
	}
}
