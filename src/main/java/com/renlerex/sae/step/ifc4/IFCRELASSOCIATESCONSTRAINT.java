/*
 * Adds an intent label at 5 and the relating constraint at 6, after the related definitions at 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSOCIATESCONSTRAINT extends IFCRELASSOCIATES {
	protected IFCLABEL Intent;
	protected IFCCONSTRAINT RelatingConstraint;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Intent = at(a, 5, IFCLABEL.class);
		RelatingConstraint = at(a, 6, IFCCONSTRAINT.class);
	}
}
