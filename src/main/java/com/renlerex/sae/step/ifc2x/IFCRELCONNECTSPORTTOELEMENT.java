/*
 * Port-to-element connection that reads the relating port from position 4 and the related element
 * from 5; both getters return them unchanged.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELCONNECTSPORTTOELEMENT extends IFCRELCONNECTS {
	protected IFCPORT RelatingPort;
	protected IFCELEMENT RelatedElement;

	public IFCPORT getRelatingPort() {
		return RelatingPort;
	}

	public IFCELEMENT getRelatedElement() {
		return RelatedElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingPort = at(a, 4, IFCPORT.class);
		RelatedElement = at(a, 5, IFCELEMENT.class);
	}
}
