/*
 * Holds a named set of properties filled from a positional attribute list: positions 0, 1 and 2
 * give the name, description and property list. Getters return the name and the list as stored,
 * but there is none for the description.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEXTENDEDPROPERTIES extends IFCPROPERTYABSTRACTION {
	protected IFCIDENTIFIER Name;
	protected IFCTEXT Description;
	protected List<IFCPROPERTY> Properties;

	public IFCIDENTIFIER getName() {
		return Name;
	}

	public List<IFCPROPERTY> getProperties() {
		return Properties;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCIDENTIFIER.class);
		Description = at(a, 1, IFCTEXT.class);
		// Only List.class is passed to at, so the IFCPROPERTY element type in the field's
		// declaration is not enforced at this point.
		Properties = at(a, 2, List.class);
	}
}
