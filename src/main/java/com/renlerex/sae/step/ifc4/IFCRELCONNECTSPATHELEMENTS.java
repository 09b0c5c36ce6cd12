/*
 * Adds priority lists and connection types for both elements at positions 7 to 10.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONNECTSPATHELEMENTS extends IFCRELCONNECTSELEMENTS {
	protected List<IFCINTEGER> RelatingPriorities;
	protected List<IFCINTEGER> RelatedPriorities;
	protected IFCCONNECTIONTYPEENUM RelatedConnectionType;
	protected IFCCONNECTIONTYPEENUM RelatingConnectionType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingPriorities = at(a, 7, List.class);
		RelatedPriorities = at(a, 8, List.class);
		// The related connection type is read at 9 and the relating one at 10, the reverse of the
		// priorities' order at 7 and 8.
		RelatedConnectionType = at(a, 9, IFCCONNECTIONTYPEENUM.class);
		RelatingConnectionType = at(a, 10, IFCCONNECTIONTYPEENUM.class);
	}
}
