/*
 * Product that adds a proxy object type at index 7 and a tag label at index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROXY extends IFCPRODUCT {
	protected IFCOBJECTTYPEENUM ProxyType;
	protected IFCLABEL Tag;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ProxyType = at(a, 7, IFCOBJECTTYPEENUM.class);
		Tag = at(a, 8, IFCLABEL.class);
	}
}
