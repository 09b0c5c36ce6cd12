/*
 * Extends an extruded solid with an end profile read at position 4, right after the parent's depth
 * at 3.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEXTRUDEDAREASOLIDTAPERED extends IFCEXTRUDEDAREASOLID {
	protected IFCPROFILEDEF EndSweptArea;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EndSweptArea = at(a, 4, IFCPROFILEDEF.class);
	}
}
