/*
 * Reuses a representation map placed by a Cartesian transformation operator, with the source at
 * position 0 and the target at position 1, both exposed by getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMAPPEDITEM extends IFCREPRESENTATIONITEM {
	protected IFCREPRESENTATIONMAP MappingSource;
	protected IFCCARTESIANTRANSFORMATIONOPERATOR MappingTarget;

	public IFCREPRESENTATIONMAP getMappingSource() {
		return MappingSource;
	}

	public IFCCARTESIANTRANSFORMATIONOPERATOR getMappingTarget() {
		return MappingTarget;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MappingSource = at(a, 0, IFCREPRESENTATIONMAP.class);
		MappingTarget = at(a, 1, IFCCARTESIANTRANSFORMATIONOPERATOR.class);
	}
}
