/*
 * Projection relationship that reads the relating element at position 4 and an added feature
 * element at 5, exposing only the relating element.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELPROJECTSELEMENT extends IFCRELCONNECTS {
	protected IFCELEMENT RelatingElement;
	protected IFCFEATUREELEMENTADDITION RelatedFeatureElement;

	public IFCELEMENT getRelatingElement() {
		return RelatingElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingElement = at(a, 4, IFCELEMENT.class);
		RelatedFeatureElement = at(a, 5, IFCFEATUREELEMENTADDITION.class);
	}
}
