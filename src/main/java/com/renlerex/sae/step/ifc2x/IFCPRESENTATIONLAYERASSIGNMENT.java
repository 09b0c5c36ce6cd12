/*
 * Assigns a named layer to a list of items. Positions 0 to 3 hold the name, the description, the
 * assigned items and an identifier.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPRESENTATIONLAYERASSIGNMENT extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCLAYEREDITEM_VECTOR AssignedItems;
	protected IFCIDENTIFIER Identifier;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		// This setter changes only the field. A later setAllAttributes call replaces it from
		// position 0, and the same holds for Description at position 1.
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
		AssignedItems = at(a, 2, IFCLAYEREDITEM_VECTOR.class);
		Identifier = at(a, 3, IFCIDENTIFIER.class);
	}
}
