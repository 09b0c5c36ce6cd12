/*
 * Links one relating material to a list of related materials and an expression label. These are
 * read from indices 2, 3 and 4 after the inherited relationship attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALRELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected IFCMATERIAL RelatingMaterial;
	protected List<IFCMATERIAL> RelatedMaterials;
	protected IFCLABEL Expression;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingMaterial = at(a, 2, IFCMATERIAL.class);
		RelatedMaterials = at(a, 3, List.class);
		Expression = at(a, 4, IFCLABEL.class);
	}
}
