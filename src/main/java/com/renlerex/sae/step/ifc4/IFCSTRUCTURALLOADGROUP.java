/*
 * Load group record that reads five fields from positions 5 to 9 in declaration order after the
 * group step runs; subclasses such as the load case continue at position 10.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADGROUP extends IFCGROUP {
	protected IFCLOADGROUPTYPEENUM PredefinedType;
	protected IFCACTIONTYPEENUM ActionType;
	protected IFCACTIONSOURCETYPEENUM ActionSource;
	protected IFCRATIOMEASURE Coefficient;
	protected IFCLABEL Purpose;
	/**
	 * Both transient lists are left unset by setAllAttributes and are skipped by default Java
	 * serialization.
	 */
	protected transient List<IFCSTRUCTURALRESULTGROUP> SourceOfResultGroup;
	protected transient List<IFCSTRUCTURALANALYSISMODEL> LoadGroupFor;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 5, IFCLOADGROUPTYPEENUM.class);
		ActionType = at(a, 6, IFCACTIONTYPEENUM.class);
		ActionSource = at(a, 7, IFCACTIONSOURCETYPEENUM.class);
		Coefficient = at(a, 8, IFCRATIOMEASURE.class);
		Purpose = at(a, 9, IFCLABEL.class);
	}
}
