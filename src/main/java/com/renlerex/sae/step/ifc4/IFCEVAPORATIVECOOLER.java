/*
 * Energy conversion device that adds a predefined type, read from position 8 once the super call
 * fills the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEVAPORATIVECOOLER extends IFCENERGYCONVERSIONDEVICE {
	protected IFCEVAPORATIVECOOLERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCEVAPORATIVECOOLERTYPEENUM.class);
	}
}
