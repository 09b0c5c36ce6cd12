/*
 * Connects two elements together with connection geometry; the geometry, the relating element and
 * the related element are read from positions 4, 5 and 6, and only the two elements get getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONNECTSELEMENTS extends IFCRELCONNECTS {
	protected IFCCONNECTIONGEOMETRY ConnectionGeometry;
	protected IFCELEMENT RelatingElement;
	protected IFCELEMENT RelatedElement;

	public IFCELEMENT getRelatingElement() {
		return RelatingElement;
	}

	public IFCELEMENT getRelatedElement() {
		return RelatedElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ConnectionGeometry = at(a, 4, IFCCONNECTIONGEOMETRY.class);
		RelatingElement = at(a, 5, IFCELEMENT.class);
		RelatedElement = at(a, 6, IFCELEMENT.class);
	}
}
