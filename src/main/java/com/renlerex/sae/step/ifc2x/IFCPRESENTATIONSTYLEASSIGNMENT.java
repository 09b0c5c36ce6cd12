/*
 * Holds a list of presentation styles, read from position 0 after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPRESENTATIONSTYLEASSIGNMENT extends SuperRoot {
	protected IFCPRESENTATIONSTYLESELECT_VECTOR Styles;

	public IFCPRESENTATIONSTYLESELECT_VECTOR getStyles() {
		return Styles;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// getStyles returns this same list object, so changes made through it affect this
		// assignment.
		Styles = at(a, 0, IFCPRESENTATIONSTYLESELECT_VECTOR.class);
	}
}
