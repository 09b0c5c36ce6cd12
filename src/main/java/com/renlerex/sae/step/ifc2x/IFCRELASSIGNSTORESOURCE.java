/*
 * Resource assignment that reads its relating resource from position 6, after the parent's related
 * objects and type.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSIGNSTORESOURCE extends IFCRELASSIGNS {
	protected IFCRESOURCE RelatingResource;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingResource = at(a, 6, IFCRESOURCE.class);
	}
}
