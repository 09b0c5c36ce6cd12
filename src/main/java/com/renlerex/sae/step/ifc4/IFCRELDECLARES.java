/*
 * Links a context to a list of definitions of a select type, read from positions 4 and 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELDECLARES extends IFCRELATIONSHIP {
	protected IFCCONTEXT RelatingContext;
	protected List<IFCDEFINITIONSELECT> RelatedDefinitions;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingContext = at(a, 4, IFCCONTEXT.class);
		RelatedDefinitions = at(a, 5, List.class);
	}
}
