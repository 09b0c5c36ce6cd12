/*
 * Pairs one IFCEXTERNALREFERENCE, read at position 2, with a list of resource objects read at
 * position 3, after the parent fills its own fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEXTERNALREFERENCERELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected IFCEXTERNALREFERENCE RelatingReference;
	protected List<IFCRESOURCEOBJECTSELECT> RelatedResourceObjects;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingReference = at(a, 2, IFCEXTERNALREFERENCE.class);
		RelatedResourceObjects = at(a, 3, List.class);
	}
}
