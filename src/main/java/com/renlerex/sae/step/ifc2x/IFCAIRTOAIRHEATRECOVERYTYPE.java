/*
 * Adds PredefinedType, assigned with index 9 after the inherited fields; without a public
 * getPredefinedType, Ifc2xPredefinedTypeUtils would leave the predefined type of the SType unset.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCAIRTOAIRHEATRECOVERYTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCAIRTOAIRHEATRECOVERYTYPEENUM PredefinedType;

	public IFCAIRTOAIRHEATRECOVERYTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCAIRTOAIRHEATRECOVERYTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCAIRTOAIRHEATRECOVERYTYPEENUM.class);
	}
}
