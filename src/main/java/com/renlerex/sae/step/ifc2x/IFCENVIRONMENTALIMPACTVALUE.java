/*
 * Applied value extended with an impact type label, a category enum and a user-defined category
 * label. setAllAttributes reads them from list positions 6, 7 and 8, after the superclass has
 * processed the same list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCENVIRONMENTALIMPACTVALUE extends IFCAPPLIEDVALUE {
	protected IFCLABEL ImpactType;
	protected IFCENVIRONMENTALIMPACTCATEGORYENUM Category;
	protected IFCLABEL UserDefinedCategory;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ImpactType = at(a, 6, IFCLABEL.class);
		Category = at(a, 7, IFCENVIRONMENTALIMPACTCATEGORYENUM.class);
		UserDefinedCategory = at(a, 8, IFCLABEL.class);
	}
}
