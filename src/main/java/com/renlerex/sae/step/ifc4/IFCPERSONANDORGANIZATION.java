/*
 * Joins a person at index 0 and an organization at index 1, with a roles list at index 2 that has
 * no getter. IFCOWNERHISTORY uses this type for its owning and last modifying users.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPERSONANDORGANIZATION extends SuperRoot implements IFCACTORSELECT, IFCOBJECTREFERENCESELECT, IFCRESOURCEOBJECTSELECT {
	protected IFCPERSON ThePerson;
	protected IFCORGANIZATION TheOrganization;
	protected List<IFCACTORROLE> Roles;

	public IFCPERSON getThePerson() {
		return ThePerson;
	}

	public IFCORGANIZATION getTheOrganization() {
		return TheOrganization;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ThePerson = at(a, 0, IFCPERSON.class);
		TheOrganization = at(a, 1, IFCORGANIZATION.class);
		Roles = at(a, 2, List.class);
	}
}
