/*
 * One named part of a material constituent set, with name, description, material, fraction and
 * category read from positions 0 to 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALCONSTITUENT extends IFCMATERIALDEFINITION {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCMATERIAL Material;
	protected IFCNORMALISEDRATIOMEASURE Fraction;
	protected IFCLABEL Category;
	/**
	 * Transient link to the owning set; setAllAttributes does not assign it, so it stays null
	 * after that call.
	 */
	protected transient IFCMATERIALCONSTITUENTSET ToMaterialConstituentSet;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		Material = at(a, 2, IFCMATERIAL.class);
		Fraction = at(a, 3, IFCNORMALISEDRATIOMEASURE.class);
		Category = at(a, 4, IFCLABEL.class);
	}
}
