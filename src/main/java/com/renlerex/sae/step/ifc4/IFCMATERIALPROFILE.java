/*
 * Pairs a material with a profile definition, together with name, description, priority and
 * category, at positions 0 to 5; IFCMATERIALPROFILEWITHOFFSETS continues at 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALPROFILE extends IFCMATERIALDEFINITION {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCMATERIAL Material;
	protected IFCPROFILEDEF Profile;
	protected IFCINTEGER Priority;
	protected IFCLABEL Category;
	/**
	 * Transient link to the owning profile set, not assigned by setAllAttributes.
	 */
	protected transient IFCMATERIALPROFILESET ToMaterialProfileSet;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		Material = at(a, 2, IFCMATERIAL.class);
		Profile = at(a, 3, IFCPROFILEDEF.class);
		Priority = at(a, 4, IFCINTEGER.class);
		Category = at(a, 5, IFCLABEL.class);
	}
}
