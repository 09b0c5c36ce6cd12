/*
 * Holds an IFCROLEENUM, an IFCLABEL and an IFCTEXT, all assigned together in setAllAttributes and
 * partly editable through setters.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCACTORROLE extends SuperRoot {
	protected IFCROLEENUM Role;
	protected IFCLABEL UserDefinedRole;
	protected IFCTEXT Description;

	public IFCROLEENUM getRole() {
		return Role;
	}

	public void setRole(IFCROLEENUM value) {
		Role = value;
	}

	public IFCLABEL getUserDefinedRole() {
		return UserDefinedRole;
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
		// Indices 0 to 2 are passed here. UserDefinedRole has no setter, so outside subclasses
		// only this method changes it.
		Role = at(a, 0, IFCROLEENUM.class);
		UserDefinedRole = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
	}
}
