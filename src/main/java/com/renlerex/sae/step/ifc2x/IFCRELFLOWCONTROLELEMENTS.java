/*
 * Flow control connection that reads a vector of control elements at position 4 and the relating
 * flow element at 5; there are no getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELFLOWCONTROLELEMENTS extends IFCRELCONNECTS {
	protected IFCDISTRIBUTIONCONTROLELEMENT_VECTOR RelatedControlElements;
	protected IFCDISTRIBUTIONFLOWELEMENT RelatingFlowElement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedControlElements = at(a, 4, IFCDISTRIBUTIONCONTROLELEMENT_VECTOR.class);
		RelatingFlowElement = at(a, 5, IFCDISTRIBUTIONFLOWELEMENT.class);
	}
}
