/*
 * IFCENERGYCONVERSIONDEVICETYPE extended with the same enum, read from position 9 after the
 * superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCAIRTOAIRHEATRECOVERYTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCAIRTOAIRHEATRECOVERYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCAIRTOAIRHEATRECOVERYTYPEENUM.class);
	}
}
