/*
 * Representation item that attaches a collection of presentation style assignments and a name to
 * another representation item; the three are read from positions 0 to 2.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTYLEDITEM extends IFCREPRESENTATIONITEM {
	/**
	 * The styled item is itself a representation item, so items can be nested through this field.
	 */
	protected IFCREPRESENTATIONITEM Item;
	protected IFCPRESENTATIONSTYLEASSIGNMENT_VECTOR Styles;
	protected IFCLABEL Name;

	public IFCPRESENTATIONSTYLEASSIGNMENT_VECTOR getStyles() {
		return Styles;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Reading starts at position 0 after the parent call: first the target item, then the
		// styles, then the name.
		Item = at(a, 0, IFCREPRESENTATIONITEM.class);
		Styles = at(a, 1, IFCPRESENTATIONSTYLEASSIGNMENT_VECTOR.class);
		Name = at(a, 2, IFCLABEL.class);
	}
}
