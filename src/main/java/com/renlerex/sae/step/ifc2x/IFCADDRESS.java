/*
 * Holds a purpose, a description and a user-defined purpose, all assigned in setAllAttributes;
 * only Description has accessors here.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCADDRESS extends SuperRoot implements IFCOBJECTREFERENCESELECT {
	protected IFCADDRESSTYPEENUM Purpose;
	protected IFCTEXT Description;
	protected IFCLABEL UserDefinedPurpose;
	/**
	 * Transient back-references that setAllAttributes leaves unassigned, so they stay null unless
	 * set elsewhere.
	 */
	protected transient IFCPERSON_VECTOR OfPerson;
	protected transient IFCORGANIZATION_VECTOR OfOrganization;

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Purpose = at(a, 0, IFCADDRESSTYPEENUM.class);
		Description = at(a, 1, IFCTEXT.class);
		UserDefinedPurpose = at(a, 2, IFCLABEL.class);
	}
}
