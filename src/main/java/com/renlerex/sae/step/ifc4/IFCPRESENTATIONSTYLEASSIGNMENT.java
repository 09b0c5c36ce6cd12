/*
 * Holds a list of styles read from index 0. Its getter returns the stored list as is, which stays
 * null until setAllAttributes assigns it.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPRESENTATIONSTYLEASSIGNMENT extends SuperRoot implements IFCSTYLEASSIGNMENTSELECT {
	protected List<IFCPRESENTATIONSTYLESELECT> Styles;

	public List<IFCPRESENTATIONSTYLESELECT> getStyles() {
		return Styles;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Styles = at(a, 0, List.class);
	}
}
