/*
 * Presentation item and colour holding a name from attribute position 0, inherited by
 * IFCCOLOURRGB.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOLOURSPECIFICATION extends IFCPRESENTATIONITEM implements IFCCOLOUR {
	protected IFCLABEL Name;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
	}
}
