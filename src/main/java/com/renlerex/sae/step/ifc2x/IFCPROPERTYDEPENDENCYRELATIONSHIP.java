/*
 * Relates a depending property to a dependant one, with a name, a description and an expression
 * text, read from positions 0 to 4.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPROPERTYDEPENDENCYRELATIONSHIP extends SuperRoot {
	protected IFCPROPERTY DependingProperty;
	protected IFCPROPERTY DependantProperty;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCTEXT Expression;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		// The name and description setters change only the fields. A later setAllAttributes call
		// reads them again from positions 2 and 3.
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
		DependingProperty = at(a, 0, IFCPROPERTY.class);
		DependantProperty = at(a, 1, IFCPROPERTY.class);
		Name = at(a, 2, IFCLABEL.class);
		Description = at(a, 3, IFCTEXT.class);
		// Expression and Description share the IFCTEXT type, so swapping positions 3 and 4 would
		// give no type error.
		Expression = at(a, 4, IFCTEXT.class);
	}
}
