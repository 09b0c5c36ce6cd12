/*
 * Named curve font paired with a positive scaling ratio, set from indexes 0 to 2. Its font field
 * accepts any IFCCURVESTYLEFONTSELECT, and the class itself implements the wider font-or-scaled
 * select.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURVESTYLEFONTANDSCALING extends IFCPRESENTATIONITEM implements IFCCURVEFONTORSCALEDCURVEFONTSELECT {
	protected IFCLABEL Name;
	protected IFCCURVESTYLEFONTSELECT CurveFont;
	protected IFCPOSITIVERATIOMEASURE CurveFontScaling;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		CurveFont = at(a, 1, IFCCURVESTYLEFONTSELECT.class);
		CurveFontScaling = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
	}
}
