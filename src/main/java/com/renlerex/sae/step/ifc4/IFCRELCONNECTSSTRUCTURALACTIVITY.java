/*
 * Links a relating element of a select type to a structural activity, reading them from positions
 * 4 and 5 of the attribute list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONNECTSSTRUCTURALACTIVITY extends IFCRELCONNECTS {
	protected IFCSTRUCTURALACTIVITYASSIGNMENTSELECT RelatingElement;
	protected IFCSTRUCTURALACTIVITY RelatedStructuralActivity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingElement = at(a, 4, IFCSTRUCTURALACTIVITYASSIGNMENTSELECT.class);
		RelatedStructuralActivity = at(a, 5, IFCSTRUCTURALACTIVITY.class);
	}
}
