/*
 * Connects a port to a distribution element, read from positions 4 and 5, with getters that return
 * both stored references unchanged.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONNECTSPORTTOELEMENT extends IFCRELCONNECTS {
	protected IFCPORT RelatingPort;
	protected IFCDISTRIBUTIONELEMENT RelatedElement;

	public IFCPORT getRelatingPort() {
		return RelatingPort;
	}

	public IFCDISTRIBUTIONELEMENT getRelatedElement() {
		return RelatedElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingPort = at(a, 4, IFCPORT.class);
		RelatedElement = at(a, 5, IFCDISTRIBUTIONELEMENT.class);
	}
}
