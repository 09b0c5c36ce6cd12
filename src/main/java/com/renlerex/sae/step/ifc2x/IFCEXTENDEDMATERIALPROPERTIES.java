/*
 * Material properties with a property vector, a description and a name, read from positions 1, 2
 * and 3 of the attribute list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCEXTENDEDMATERIALPROPERTIES extends IFCMATERIALPROPERTIES {
	protected IFCPROPERTY_VECTOR ExtendedProperties;
	protected IFCTEXT Description;
	protected IFCLABEL Name;

	/**
	 * Returns the stored vector itself, so changes a caller makes to it show up in this object.
	 */
	public IFCPROPERTY_VECTOR getExtendedProperties() {
		return ExtendedProperties;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	/**
	 * Description and name can also be set here, but a later setAllAttributes call overwrites
	 * them.
	 */
	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ExtendedProperties = at(a, 1, IFCPROPERTY_VECTOR.class);
		Description = at(a, 2, IFCTEXT.class);
		Name = at(a, 3, IFCLABEL.class);
	}
}
