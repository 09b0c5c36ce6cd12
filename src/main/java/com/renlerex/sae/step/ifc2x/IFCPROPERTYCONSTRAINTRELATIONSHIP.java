/*
 * Links one constraint to a list of properties and adds a name and a description. These are read
 * from positions 0 to 3 in that order.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPROPERTYCONSTRAINTRELATIONSHIP extends SuperRoot {
	protected IFCCONSTRAINT RelatingConstraint;
	protected IFCPROPERTY_VECTOR RelatedProperties;
	protected IFCLABEL Name;
	protected IFCTEXT Description;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		// Setters change only the field. A later setAllAttributes call replaces Name from position
		// 2 and Description from position 3.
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
		RelatingConstraint = at(a, 0, IFCCONSTRAINT.class);
		RelatedProperties = at(a, 1, IFCPROPERTY_VECTOR.class);
		Name = at(a, 2, IFCLABEL.class);
		Description = at(a, 3, IFCTEXT.class);
	}
}
