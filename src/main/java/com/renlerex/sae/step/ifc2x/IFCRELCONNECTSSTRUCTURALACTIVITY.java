/*
 * Structural activity connection whose relating side is a selection type read at position 4 and
 * whose related activity is read at 5. Only the relating side has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELCONNECTSSTRUCTURALACTIVITY extends IFCRELCONNECTS {
	protected IFCSTRUCTURALACTIVITYASSIGNMENTSELECT RelatingElement;
	protected IFCSTRUCTURALACTIVITY RelatedStructuralActivity;

	public IFCSTRUCTURALACTIVITYASSIGNMENTSELECT getRelatingElement() {
		return RelatingElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingElement = at(a, 4, IFCSTRUCTURALACTIVITYASSIGNMENTSELECT.class);
		RelatedStructuralActivity = at(a, 5, IFCSTRUCTURALACTIVITY.class);
	}
}
