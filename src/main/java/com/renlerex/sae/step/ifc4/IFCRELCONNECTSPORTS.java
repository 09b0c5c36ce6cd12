/*
 * Connects two ports and a realizing element, read from positions 4 to 6; getters expose only the
 * two ports.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONNECTSPORTS extends IFCRELCONNECTS {
	protected IFCPORT RelatingPort;
	protected IFCPORT RelatedPort;
	protected IFCELEMENT RealizingElement;

	public IFCPORT getRelatingPort() {
		return RelatingPort;
	}

	public IFCPORT getRelatedPort() {
		return RelatedPort;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingPort = at(a, 4, IFCPORT.class);
		RelatedPort = at(a, 5, IFCPORT.class);
		// Read at position 6 but not exposed by a getter.
		RealizingElement = at(a, 6, IFCELEMENT.class);
	}
}
