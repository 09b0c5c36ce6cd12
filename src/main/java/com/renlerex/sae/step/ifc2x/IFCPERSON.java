/*
 * Person record that can act as an actor or as an object reference. It holds an identifier, family
 * and given names, three label vectors for middle names and titles, roles and addresses.
 * setAllAttributes calls the superclass, then fills these from indices 0 to 7 in declaration
 * order. Only the identifier, the two names, roles and addresses have getters, and the transient
 * EngagedIn vector is not filled here.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPERSON extends SuperRoot implements IFCACTORSELECT, IFCOBJECTREFERENCESELECT {
	protected IFCIDENTIFIER Id;
	protected IFCLABEL FamilyName;
	protected IFCLABEL GivenName;
	protected IFCLABEL_VECTOR MiddleNames;
	protected IFCLABEL_VECTOR PrefixTitles;
	protected IFCLABEL_VECTOR SuffixTitles;
	protected IFCACTORROLE_VECTOR Roles;
	protected IFCADDRESS_VECTOR Addresses;
	protected transient IFCPERSONANDORGANIZATION_VECTOR EngagedIn;

	public IFCIDENTIFIER getId() {
		return Id;
	}

	public IFCLABEL getFamilyName() {
		return FamilyName;
	}

	public IFCLABEL getGivenName() {
		return GivenName;
	}

	public IFCACTORROLE_VECTOR getRoles() {
		return Roles;
	}

	public IFCADDRESS_VECTOR getAddresses() {
		return Addresses;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Id = at(a, 0, IFCIDENTIFIER.class);
		FamilyName = at(a, 1, IFCLABEL.class);
		GivenName = at(a, 2, IFCLABEL.class);
		MiddleNames = at(a, 3, IFCLABEL_VECTOR.class);
		PrefixTitles = at(a, 4, IFCLABEL_VECTOR.class);
		SuffixTitles = at(a, 5, IFCLABEL_VECTOR.class);
		Roles = at(a, 6, IFCACTORROLE_VECTOR.class);
		Addresses = at(a, 7, IFCADDRESS_VECTOR.class);
	}
}
