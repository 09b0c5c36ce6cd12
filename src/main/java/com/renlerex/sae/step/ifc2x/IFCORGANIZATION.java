/*
 * Organization record that can act as an actor or as an object reference. setAllAttributes calls
 * the superclass, then fills identifier, name, description, roles and addresses from indices 0 to
 * 4 in that order. Name and description also have setters. The three transient relationship
 * vectors are not filled here and have no accessors, so they are visible only to subclasses and to
 * this package.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCORGANIZATION extends SuperRoot implements IFCACTORSELECT, IFCOBJECTREFERENCESELECT {
	protected IFCIDENTIFIER Id;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCACTORROLE_VECTOR Roles;
	protected IFCADDRESS_VECTOR Addresses;
	protected transient IFCORGANIZATIONRELATIONSHIP_VECTOR IsRelatedBy;
	protected transient IFCORGANIZATIONRELATIONSHIP_VECTOR Relates;
	protected transient IFCPERSONANDORGANIZATION_VECTOR Engages;

	public IFCIDENTIFIER getId() {
		return Id;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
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
		Name = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
		Roles = at(a, 3, IFCACTORROLE_VECTOR.class);
		Addresses = at(a, 4, IFCADDRESS_VECTOR.class);
	}
}
