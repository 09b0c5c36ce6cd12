/*
 * Links an element at position 4 to one feature element addition at 5, with no getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELPROJECTSELEMENT extends IFCRELDECOMPOSES {
	protected IFCELEMENT RelatingElement;
	protected IFCFEATUREELEMENTADDITION RelatedFeatureElement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingElement = at(a, 4, IFCELEMENT.class);
		RelatedFeatureElement = at(a, 5, IFCFEATUREELEMENTADDITION.class);
	}
}
