/*
 * Links an element at position 4 to a feature element subtraction at 5, with getters that return
 * both. It mirrors the layout of IFCRELPROJECTSELEMENT, using a subtraction instead of an addition
 * and adding getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELVOIDSELEMENT extends IFCRELDECOMPOSES {
	protected IFCELEMENT RelatingBuildingElement;
	protected IFCFEATUREELEMENTSUBTRACTION RelatedOpeningElement;

	public IFCELEMENT getRelatingBuildingElement() {
		return RelatingBuildingElement;
	}

	public IFCFEATUREELEMENTSUBTRACTION getRelatedOpeningElement() {
		return RelatedOpeningElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingBuildingElement = at(a, 4, IFCELEMENT.class);
		RelatedOpeningElement = at(a, 5, IFCFEATUREELEMENTSUBTRACTION.class);
	}
}
