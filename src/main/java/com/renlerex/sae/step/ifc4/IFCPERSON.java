/*
 * Person record that reads identification, family and given names, middle names, prefix and suffix
 * titles, roles and addresses from indices 0 to 7. Getters return the scalar fields as stored.
 * Roles and Addresses fall back to an immutable empty list when unset.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.Collections;
import java.util.List;

public class IFCPERSON extends SuperRoot implements IFCACTORSELECT, IFCOBJECTREFERENCESELECT, IFCRESOURCEOBJECTSELECT {
	protected IFCIDENTIFIER Identification;
	protected IFCLABEL FamilyName;
	protected IFCLABEL GivenName;
	/**
	 * Middle names and both title lists are stored from the attribute list but have no getters
	 * here.
	 */
	protected List<IFCLABEL> MiddleNames;
	protected List<IFCLABEL> PrefixTitles;
	protected List<IFCLABEL> SuffixTitles;
	protected List<IFCACTORROLE> Roles;
	protected List<IFCADDRESS> Addresses;
	protected transient List<IFCPERSONANDORGANIZATION> EngagedIn;

	public IFCIDENTIFIER getIdentification() {
		return Identification;
	}

	public IFCLABEL getFamilyName() {
		return FamilyName;
	}

	public IFCLABEL getGivenName() {
		return GivenName;
	}

	/**
	 * Returns the stored list itself when set, so changes made through it reach this object;
	 * otherwise it returns an immutable empty list.
	 */
	public List<IFCACTORROLE> getRoles() {
		return Roles != null ? Roles : Collections.<IFCACTORROLE>emptyList();
	}

	public List<IFCADDRESS> getAddresses() {
		return Addresses != null ? Addresses : Collections.<IFCADDRESS>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identification = at(a, 0, IFCIDENTIFIER.class);
		FamilyName = at(a, 1, IFCLABEL.class);
		GivenName = at(a, 2, IFCLABEL.class);
		MiddleNames = at(a, 3, List.class);
		PrefixTitles = at(a, 4, List.class);
		SuffixTitles = at(a, 5, List.class);
		Roles = at(a, 6, List.class);
		Addresses = at(a, 7, List.class);
	}
}
