/*
 * One layer of a layer set, with material, thickness, ventilation flag, name, description,
 * category and priority read from positions 0 to 6. Only material and thickness have getters, and
 * IFCMATERIALLAYERWITHOFFSETS continues at position 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALLAYER extends IFCMATERIALDEFINITION {
	protected IFCMATERIAL Material;
	protected IFCNONNEGATIVELENGTHMEASURE LayerThickness;
	protected IFCLOGICAL IsVentilated;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCLABEL Category;
	protected IFCINTEGER Priority;
	/**
	 * Transient link to the owning layer set, not assigned by setAllAttributes.
	 */
	protected transient IFCMATERIALLAYERSET ToMaterialLayerSet;

	public IFCMATERIAL getMaterial() {
		return Material;
	}

	public IFCNONNEGATIVELENGTHMEASURE getLayerThickness() {
		return LayerThickness;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Material = at(a, 0, IFCMATERIAL.class);
		LayerThickness = at(a, 1, IFCNONNEGATIVELENGTHMEASURE.class);
		IsVentilated = at(a, 2, IFCLOGICAL.class);
		Name = at(a, 3, IFCLABEL.class);
		Description = at(a, 4, IFCTEXT.class);
		Category = at(a, 5, IFCLABEL.class);
		Priority = at(a, 6, IFCINTEGER.class);
	}
}
