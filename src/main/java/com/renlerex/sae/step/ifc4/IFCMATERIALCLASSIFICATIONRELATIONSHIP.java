/*
 * Links one IFCMATERIAL at position 1 to a raw list of classification selects at position 0, whose
 * element types are not checked here.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALCLASSIFICATIONRELATIONSHIP extends SuperRoot {
	protected List<IFCCLASSIFICATIONSELECT> MaterialClassifications;
	protected IFCMATERIAL ClassifiedMaterial;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MaterialClassifications = at(a, 0, List.class);
		ClassifiedMaterial = at(a, 1, IFCMATERIAL.class);
	}
}
