/*
 * Proxy element adding a composition type enumeration, read from index 8 after the superclass
 * call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCBUILDINGELEMENTPROXY extends IFCBUILDINGELEMENT {
	protected IFCELEMENTCOMPOSITIONENUM CompositionType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CompositionType = at(a, 8, IFCELEMENTCOMPOSITIONENUM.class);
	}
}
