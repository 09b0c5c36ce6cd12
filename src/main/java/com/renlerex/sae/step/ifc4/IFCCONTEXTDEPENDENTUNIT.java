/*
 * Named unit that carries its own name at index 2; its external reference list is transient and is
 * not set here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONTEXTDEPENDENTUNIT extends IFCNAMEDUNIT implements IFCRESOURCEOBJECTSELECT {
	protected IFCLABEL Name;
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReference;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 2, IFCLABEL.class);
	}
}
