/*
 * Links an opening element, read at position 4, to a related building element, read at position 5;
 * the getters return both references as stored.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELFILLSELEMENT extends IFCRELCONNECTS {
	protected IFCOPENINGELEMENT RelatingOpeningElement;
	protected IFCELEMENT RelatedBuildingElement;

	public IFCOPENINGELEMENT getRelatingOpeningElement() {
		return RelatingOpeningElement;
	}

	public IFCELEMENT getRelatedBuildingElement() {
		return RelatedBuildingElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingOpeningElement = at(a, 4, IFCOPENINGELEMENT.class);
		RelatedBuildingElement = at(a, 5, IFCELEMENT.class);
	}
}
