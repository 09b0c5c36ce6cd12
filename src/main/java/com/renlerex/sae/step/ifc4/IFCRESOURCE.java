/*
 * Resource object that adds an identification, a long description and a transient ResourceOf list
 * to IFCOBJECT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRESOURCE extends IFCOBJECT implements IFCRESOURCESELECT {
	protected IFCIDENTIFIER Identification;
	protected IFCTEXT LongDescription;
	protected transient List<IFCRELASSIGNSTORESOURCE> ResourceOf;

	@Override
	public void setAllAttributes(List a) {
		// Parent attributes are set by the super call first; this level uses indices 5 and 6 only.
		super.setAllAttributes(a);
		Identification = at(a, 5, IFCIDENTIFIER.class);
		LongDescription = at(a, 6, IFCTEXT.class);
	}
}
