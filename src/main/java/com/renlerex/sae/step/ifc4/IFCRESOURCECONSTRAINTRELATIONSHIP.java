/*
 * Relationship that links one constraint to a list of resource objects.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRESOURCECONSTRAINTRELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected IFCCONSTRAINT RelatingConstraint;
	protected List<IFCRESOURCEOBJECTSELECT> RelatedResourceObjects;

	@Override
	public void setAllAttributes(List a) {
		// After the parent's 0 and 1, index 2 is the constraint and 3 the list, the reverse of the
		// approval relationship's order.
		super.setAllAttributes(a);
		RelatingConstraint = at(a, 2, IFCCONSTRAINT.class);
		RelatedResourceObjects = at(a, 3, List.class);
	}
}
