/*
 * Constraint record that setAllAttributes fills from indexes 0 to 6, in this order: name,
 * description, grade, source, creating actor, creation time and user-defined grade. Because it
 * implements IFCRESOURCEOBJECTSELECT, it can appear wherever that type is expected.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCONSTRAINT extends SuperRoot implements IFCRESOURCEOBJECTSELECT {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCCONSTRAINTENUM ConstraintGrade;
	protected IFCLABEL ConstraintSource;
	protected IFCACTORSELECT CreatingActor;
	protected IFCDATETIME CreationTime;
	protected IFCLABEL UserDefinedGrade;
	/**
	 * setAllAttributes assigns neither of the two transient lists below, so both stay null here.
	 */
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReferences;
	protected transient List<IFCRESOURCECONSTRAINTRELATIONSHIP> PropertiesForConstraint;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		ConstraintGrade = at(a, 2, IFCCONSTRAINTENUM.class);
		ConstraintSource = at(a, 3, IFCLABEL.class);
		CreatingActor = at(a, 4, IFCACTORSELECT.class);
		CreationTime = at(a, 5, IFCDATETIME.class);
		UserDefinedGrade = at(a, 6, IFCLABEL.class);
	}
}
