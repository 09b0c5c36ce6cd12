/*
 * Names a set of material profiles, holds them as a raw list at position 2, and stores a composite
 * profile at position 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALPROFILESET extends IFCMATERIALDEFINITION {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected List<IFCMATERIALPROFILE> MaterialProfiles;
	protected IFCCOMPOSITEPROFILEDEF CompositeProfile;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		MaterialProfiles = at(a, 2, List.class);
		CompositeProfile = at(a, 3, IFCCOMPOSITEPROFILEDEF.class);
	}
}
