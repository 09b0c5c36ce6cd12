/*
 * Base quantity with a name and a description, set directly or read from indices 0 and 1 after the
 * superclass pass. The transient PartOfComplex vector is not filled here and has no accessor.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPHYSICALQUANTITY extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected transient IFCPHYSICALCOMPLEXQUANTITY_VECTOR PartOfComplex;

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

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
	}
}
