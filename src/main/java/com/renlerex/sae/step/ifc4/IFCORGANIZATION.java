/*
 * Organization record that reads identification, name, description, roles and addresses from
 * indices 0 to 4, the last two as raw List values. Three transient relation lists are left for
 * other code to fill. Getters expose only the three scalar attributes.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCORGANIZATION extends SuperRoot implements IFCACTORSELECT, IFCOBJECTREFERENCESELECT, IFCRESOURCEOBJECTSELECT {
	protected IFCIDENTIFIER Identification;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected List<IFCACTORROLE> Roles;
	protected List<IFCADDRESS> Addresses;
	protected transient List<IFCORGANIZATIONRELATIONSHIP> IsRelatedBy;
	protected transient List<IFCORGANIZATIONRELATIONSHIP> Relates;
	protected transient List<IFCPERSONANDORGANIZATION> Engages;

	/**
	 * Unlike IFCPERSON, this class has no Roles or Addresses getter and no empty-list fallback.
	 */
	public IFCIDENTIFIER getIdentification() {
		return Identification;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identification = at(a, 0, IFCIDENTIFIER.class);
		Name = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
		Roles = at(a, 3, List.class);
		Addresses = at(a, 4, List.class);
	}
}
