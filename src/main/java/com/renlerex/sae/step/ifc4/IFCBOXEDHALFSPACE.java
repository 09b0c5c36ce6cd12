/*
 * Half-space solid that also holds a bounding box enclosure, read from attribute position 2 after
 * the inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOXEDHALFSPACE extends IFCHALFSPACESOLID {
	protected IFCBOUNDINGBOX Enclosure;

	public IFCBOUNDINGBOX getEnclosure() {
		return Enclosure;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Enclosure = at(a, 2, IFCBOUNDINGBOX.class);
	}
}
