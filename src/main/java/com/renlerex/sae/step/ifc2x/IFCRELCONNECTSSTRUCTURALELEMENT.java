/*
 * Structural element connection that reads the relating element at position 4 and the related
 * structural member at 5, exposing only the element.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELCONNECTSSTRUCTURALELEMENT extends IFCRELCONNECTS {
	protected IFCELEMENT RelatingElement;
	protected IFCSTRUCTURALMEMBER RelatedStructuralMember;

	public IFCELEMENT getRelatingElement() {
		return RelatingElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingElement = at(a, 4, IFCELEMENT.class);
		RelatedStructuralMember = at(a, 5, IFCSTRUCTURALMEMBER.class);
	}
}
