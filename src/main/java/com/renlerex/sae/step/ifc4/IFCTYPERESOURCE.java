/*
 * Resource type that adds an identification, a long description and a resource type label at
 * positions 6 to 8, after IFCTYPEOBJECT reads 4 and 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTYPERESOURCE extends IFCTYPEOBJECT implements IFCRESOURCESELECT {
	protected IFCIDENTIFIER Identification;
	protected IFCTEXT LongDescription;
	protected IFCLABEL ResourceType;
	/**
	 * Transient, so Java serialization skips it.
	 */
	protected transient List<IFCRELASSIGNSTORESOURCE> ResourceOf;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identification = at(a, 6, IFCIDENTIFIER.class);
		LongDescription = at(a, 7, IFCTEXT.class);
		ResourceType = at(a, 8, IFCLABEL.class);
	}
}
