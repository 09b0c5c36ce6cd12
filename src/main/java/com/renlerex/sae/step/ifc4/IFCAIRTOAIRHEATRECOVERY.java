/*
 * IFCENERGYCONVERSIONDEVICE extended with a PredefinedType enum, read from position 8 after the
 * superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAIRTOAIRHEATRECOVERY extends IFCENERGYCONVERSIONDEVICE {
	protected IFCAIRTOAIRHEATRECOVERYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCAIRTOAIRHEATRECOVERYTYPEENUM.class);
	}
}
