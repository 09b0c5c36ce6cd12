/*
 * SuperRoot entity holding a role enum, a user-defined label and a description from positions 0 to
 * 2, with getters for the first two.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCACTORROLE extends SuperRoot implements IFCRESOURCEOBJECTSELECT {
	protected IFCROLEENUM Role;
	protected IFCLABEL UserDefinedRole;
	protected IFCTEXT Description;
	/**
	 * Transient and not assigned in this class, so serialization skips it.
	 */
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReference;

	public IFCROLEENUM getRole() {
		return Role;
	}

	public IFCLABEL getUserDefinedRole() {
		return UserDefinedRole;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Role = at(a, 0, IFCROLEENUM.class);
		UserDefinedRole = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
	}
}
