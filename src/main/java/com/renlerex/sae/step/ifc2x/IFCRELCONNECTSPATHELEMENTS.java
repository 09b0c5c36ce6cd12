/*
 * Path connection that extends the element connection with two integer priority vectors at
 * positions 7 and 8 and two connection type enums at 9 and 10. The related type is read before the
 * relating type, the reverse of the priority order.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELCONNECTSPATHELEMENTS extends IFCRELCONNECTSELEMENTS {
	protected INTEGER_VECTOR RelatingPriorities;
	protected INTEGER_VECTOR RelatedPriorities;
	protected IFCCONNECTIONTYPEENUM RelatedConnectionType;
	protected IFCCONNECTIONTYPEENUM RelatingConnectionType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingPriorities = at(a, 7, INTEGER_VECTOR.class);
		RelatedPriorities = at(a, 8, INTEGER_VECTOR.class);
		RelatedConnectionType = at(a, 9, IFCCONNECTIONTYPEENUM.class);
		RelatingConnectionType = at(a, 10, IFCCONNECTIONTYPEENUM.class);
	}
}
