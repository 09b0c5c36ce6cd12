/*
 * Pairs one person with one organization and a roles vector, all readable through getters.
 * setAllAttributes lets the superclass run, then reads person, organization and roles from indices
 * 0, 1 and 2.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPERSONANDORGANIZATION extends SuperRoot implements IFCACTORSELECT, IFCOBJECTREFERENCESELECT {
	protected IFCPERSON ThePerson;
	protected IFCORGANIZATION TheOrganization;
	protected IFCACTORROLE_VECTOR Roles;

	public IFCPERSON getThePerson() {
		return ThePerson;
	}

	public IFCORGANIZATION getTheOrganization() {
		return TheOrganization;
	}

	public IFCACTORROLE_VECTOR getRoles() {
		return Roles;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ThePerson = at(a, 0, IFCPERSON.class);
		TheOrganization = at(a, 1, IFCORGANIZATION.class);
		Roles = at(a, 2, IFCACTORROLE_VECTOR.class);
	}
}
