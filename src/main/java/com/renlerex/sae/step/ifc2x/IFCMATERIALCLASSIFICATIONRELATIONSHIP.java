/*
 * Links a list of classification notations at position 0 to the material they classify at position
 * 1; IFCMATERIAL keeps a transient list of these.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALCLASSIFICATIONRELATIONSHIP extends SuperRoot {
	protected IFCCLASSIFICATIONNOTATIONSELECT_VECTOR MaterialClassifications;
	protected IFCMATERIAL ClassifiedMaterial;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MaterialClassifications = at(a, 0, IFCCLASSIFICATIONNOTATIONSELECT_VECTOR.class);
		ClassifiedMaterial = at(a, 1, IFCMATERIAL.class);
	}
}
