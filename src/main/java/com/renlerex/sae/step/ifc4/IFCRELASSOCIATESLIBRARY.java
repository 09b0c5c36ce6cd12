/*
 * Adds the relating library at position 5, right after the related definitions read by
 * IFCRELASSOCIATES.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSOCIATESLIBRARY extends IFCRELASSOCIATES {
	protected IFCLIBRARYSELECT RelatingLibrary;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingLibrary = at(a, 5, IFCLIBRARYSELECT.class);
	}
}
