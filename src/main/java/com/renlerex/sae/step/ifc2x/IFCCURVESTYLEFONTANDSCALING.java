/*
 * Wraps a curve font with a positive scale factor and a name, read from positions 0 to 2. It
 * implements IFCCURVEFONTORSCALEDCURVEFONTSELECT but not IFCCURVESTYLEFONTSELECT, so it fits
 * IFCCURVESTYLE's font field but not another instance's CurveFont.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCURVESTYLEFONTANDSCALING extends SuperRoot implements IFCCURVEFONTORSCALEDCURVEFONTSELECT {
	protected IFCLABEL Name;
	protected IFCCURVESTYLEFONTSELECT CurveFont;
	protected IFCPOSITIVERATIOMEASURE CurveFontScaling;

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
		CurveFont = at(a, 1, IFCCURVESTYLEFONTSELECT.class);
		CurveFontScaling = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
	}
}
