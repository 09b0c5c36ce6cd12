/*
 * Adds the relating resource, read at position 6 after the assignment fields at 4 and 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSIGNSTORESOURCE extends IFCRELASSIGNS {
	protected IFCRESOURCESELECT RelatingResource;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingResource = at(a, 6, IFCRESOURCESELECT.class);
	}
}
