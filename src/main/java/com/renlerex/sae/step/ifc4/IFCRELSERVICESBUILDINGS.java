/*
 * Links one system at position 4 to a list of spatial elements at 5, with getters that return both
 * stored references without copying.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELSERVICESBUILDINGS extends IFCRELCONNECTS {
	protected IFCSYSTEM RelatingSystem;
	protected List<IFCSPATIALELEMENT> RelatedBuildings;

	public IFCSYSTEM getRelatingSystem() {
		return RelatingSystem;
	}

	public List<IFCSPATIALELEMENT> getRelatedBuildings() {
		return RelatedBuildings;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingSystem = at(a, 4, IFCSYSTEM.class);
		RelatedBuildings = at(a, 5, List.class);
	}
}
