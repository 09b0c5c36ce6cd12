/*
 * Fills a criterion and its date-time from attribute positions 5 and 6 after the inherited
 * setAllAttributes call; neither field has an accessor.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONDITIONCRITERION extends IFCCONTROL {
	protected IFCCONDITIONCRITERIONSELECT Criterion;
	protected IFCDATETIMESELECT CriterionDateTime;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Criterion = at(a, 5, IFCCONDITIONCRITERIONSELECT.class);
		CriterionDateTime = at(a, 6, IFCDATETIMESELECT.class);
	}
}
