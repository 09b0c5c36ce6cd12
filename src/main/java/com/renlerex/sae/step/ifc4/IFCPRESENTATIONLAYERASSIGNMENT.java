/*
 * Layer assignment whose name, description, assigned items and identifier come from indexes 0 to 3
 * of the attribute list. Only the name has a getter.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPRESENTATIONLAYERASSIGNMENT extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected List<IFCLAYEREDITEM> AssignedItems;
	protected IFCIDENTIFIER Identifier;

	public IFCLABEL getName() {
		return Name;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		// Unchecked raw List read, so the element types are not verified here.
		AssignedItems = at(a, 2, List.class);
		Identifier = at(a, 3, IFCIDENTIFIER.class);
	}
}
