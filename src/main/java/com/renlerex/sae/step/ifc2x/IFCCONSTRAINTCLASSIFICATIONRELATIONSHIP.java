/*
 * Pairs a constraint from attribute position 0 with a vector of classification notations from
 * position 1; both are set only in setAllAttributes and have no accessors.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCONSTRAINTCLASSIFICATIONRELATIONSHIP extends SuperRoot {
	protected IFCCONSTRAINT ClassifiedConstraint;
	protected IFCCLASSIFICATIONNOTATIONSELECT_VECTOR RelatedClassifications;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ClassifiedConstraint = at(a, 0, IFCCONSTRAINT.class);
		RelatedClassifications = at(a, 1, IFCCLASSIFICATIONNOTATIONSELECT_VECTOR.class);
	}
}
