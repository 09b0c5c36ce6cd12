/*
 * Holds the descriptive attributes of a constraint, read by setAllAttributes from attribute
 * positions 0 to 6, with get/set pairs for name and description only. Its six relationship
 * collections are transient and are not filled from the attribute list.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCONSTRAINT extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCCONSTRAINTENUM ConstraintGrade;
	protected IFCLABEL ConstraintSource;
	protected IFCACTORSELECT CreatingActor;
	protected IFCDATETIMESELECT CreationTime;
	protected IFCLABEL UserDefinedGrade;
	/**
	 * Being transient, these six collections are skipped by Java's default serialization, and
	 * setAllAttributes leaves them untouched.
	 */
	protected transient IFCCONSTRAINTCLASSIFICATIONRELATIONSHIP_VECTOR ClassifiedAs;
	protected transient IFCCONSTRAINTRELATIONSHIP_VECTOR RelatesConstraints;
	protected transient IFCCONSTRAINTRELATIONSHIP_VECTOR IsRelatedWith;
	protected transient IFCPROPERTYCONSTRAINTRELATIONSHIP_VECTOR PropertiesForConstraint;
	protected transient IFCCONSTRAINTAGGREGATIONRELATIONSHIP_VECTOR Aggregates;
	protected transient IFCCONSTRAINTAGGREGATIONRELATIONSHIP_VECTOR IsAggregatedIn;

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
		// Each index fixes which list entry a field takes; the numbers, not the order of these
		// lines, decide the mapping.
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		ConstraintGrade = at(a, 2, IFCCONSTRAINTENUM.class);
		ConstraintSource = at(a, 3, IFCLABEL.class);
		CreatingActor = at(a, 4, IFCACTORSELECT.class);
		CreationTime = at(a, 5, IFCDATETIMESELECT.class);
		UserDefinedGrade = at(a, 6, IFCLABEL.class);
	}
}
