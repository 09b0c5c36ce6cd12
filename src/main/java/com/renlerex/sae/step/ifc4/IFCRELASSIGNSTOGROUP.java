/*
 * Adds the relating group at position 6, after the fields IFCRELASSIGNS reads at 4 and 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSIGNSTOGROUP extends IFCRELASSIGNS {
	protected IFCGROUP RelatingGroup;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingGroup = at(a, 6, IFCGROUP.class);
	}
}
