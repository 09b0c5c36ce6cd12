/*
 * SuperRoot entity with a purpose enum, a description and a user-defined purpose, read from
 * positions 0 to 2.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCADDRESS extends SuperRoot implements IFCOBJECTREFERENCESELECT {
	protected IFCADDRESSTYPEENUM Purpose;
	protected IFCTEXT Description;
	protected IFCLABEL UserDefinedPurpose;
	/**
	 * These two transient lists are skipped by serialization and are not assigned here.
	 */
	protected transient List<IFCPERSON> OfPerson;
	protected transient List<IFCORGANIZATION> OfOrganization;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Purpose = at(a, 0, IFCADDRESSTYPEENUM.class);
		Description = at(a, 1, IFCTEXT.class);
		UserDefinedPurpose = at(a, 2, IFCLABEL.class);
	}
}
