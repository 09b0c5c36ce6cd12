/*
 * Profile definition that combines several profiles under a label. setAllAttributes takes them
 * from indexes 2 and 3, after the parent's fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMPOSITEPROFILEDEF extends IFCPROFILEDEF {
	protected List<IFCPROFILEDEF> Profiles;
	protected IFCLABEL Label;

	public List<IFCPROFILEDEF> getProfiles() {
		return Profiles;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Profiles = at(a, 2, List.class);
		Label = at(a, 3, IFCLABEL.class);
	}
}
