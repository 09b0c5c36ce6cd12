/*
 * Curve font with a name from index 0 and a list of IFCCURVESTYLEFONTPATTERN entries from index 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURVESTYLEFONT extends IFCPRESENTATIONITEM implements IFCCURVESTYLEFONTSELECT {
	protected IFCLABEL Name;
	protected List<IFCCURVESTYLEFONTPATTERN> PatternList;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		PatternList = at(a, 1, List.class);
	}
}
