/*
 * Links a list of distribution control elements at position 4 to one distribution flow element at
 * 5; neither is exposed by a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELFLOWCONTROLELEMENTS extends IFCRELCONNECTS {
	protected List<IFCDISTRIBUTIONCONTROLELEMENT> RelatedControlElements;
	protected IFCDISTRIBUTIONFLOWELEMENT RelatingFlowElement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedControlElements = at(a, 4, List.class);
		RelatingFlowElement = at(a, 5, IFCDISTRIBUTIONFLOWELEMENT.class);
	}
}
