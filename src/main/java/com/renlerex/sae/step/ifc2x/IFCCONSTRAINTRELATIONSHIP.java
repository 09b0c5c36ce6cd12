/*
 * Relates one constraint to a vector of others, with a name and description; attribute positions 0
 * to 3 fill the four fields in declaration order.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCONSTRAINTRELATIONSHIP extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	/**
	 * IFCCONSTRAINTAGGREGATIONRELATIONSHIP reads the same first four positions, but this class
	 * reads nothing at position 4.
	 */
	protected IFCCONSTRAINT RelatingConstraint;
	protected IFCCONSTRAINT_VECTOR RelatedConstraints;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		RelatingConstraint = at(a, 2, IFCCONSTRAINT.class);
		RelatedConstraints = at(a, 3, IFCCONSTRAINT_VECTOR.class);
	}
}
