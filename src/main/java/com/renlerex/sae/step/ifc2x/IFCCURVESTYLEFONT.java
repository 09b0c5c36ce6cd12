/*
 * Holds a name and a pattern vector from positions 0 and 1; as an IFCCURVESTYLEFONTSELECT it can
 * fill the font field of IFCCURVESTYLE or IFCCURVESTYLEFONTANDSCALING.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCURVESTYLEFONT extends SuperRoot implements IFCCURVESTYLEFONTSELECT {
	protected IFCLABEL Name;
	protected IFCCURVESTYLEFONTPATTERN_VECTOR PatternList;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		PatternList = at(a, 1, IFCCURVESTYLEFONTPATTERN_VECTOR.class);
	}
}
