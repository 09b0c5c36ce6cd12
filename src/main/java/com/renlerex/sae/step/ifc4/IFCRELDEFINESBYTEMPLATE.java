/*
 * Links a list of property set definitions at position 4 to the property set template at position
 * 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELDEFINESBYTEMPLATE extends IFCRELDEFINES {
	protected List<IFCPROPERTYSETDEFINITION> RelatedPropertySets;
	protected IFCPROPERTYSETTEMPLATE RelatingTemplate;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedPropertySets = at(a, 4, List.class);
		RelatingTemplate = at(a, 5, IFCPROPERTYSETTEMPLATE.class);
	}
}
