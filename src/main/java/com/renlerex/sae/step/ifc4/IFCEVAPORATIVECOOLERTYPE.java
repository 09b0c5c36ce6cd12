/*
 * Fills an evaporative-cooler type from a positional attribute list: the parent fills its fields
 * first, then position 9 becomes PredefinedType.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEVAPORATIVECOOLERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCEVAPORATIVECOOLERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCEVAPORATIVECOOLERTYPEENUM.class);
	}
}
