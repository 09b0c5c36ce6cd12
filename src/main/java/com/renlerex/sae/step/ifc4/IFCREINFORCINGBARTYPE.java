/*
 * Type-level counterpart of the bar, adding a bending shape code and a bending parameter list to
 * the bar's measures.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREINFORCINGBARTYPE extends IFCREINFORCINGELEMENTTYPE {
	protected IFCREINFORCINGBARTYPEENUM PredefinedType;
	protected IFCPOSITIVELENGTHMEASURE NominalDiameter;
	protected IFCAREAMEASURE CrossSectionArea;
	protected IFCPOSITIVELENGTHMEASURE BarLength;
	protected IFCREINFORCINGBARSURFACEENUM BarSurface;
	protected IFCLABEL BendingShapeCode;
	protected List<IFCBENDINGPARAMETERSELECT> BendingParameters;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Unlike IFCREINFORCINGBAR, PredefinedType comes first here at 9 and the measures shift to
		// 10 to 13, so the two index tables cannot be swapped.
		PredefinedType = at(a, 9, IFCREINFORCINGBARTYPEENUM.class);
		NominalDiameter = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		CrossSectionArea = at(a, 11, IFCAREAMEASURE.class);
		BarLength = at(a, 12, IFCPOSITIVELENGTHMEASURE.class);
		BarSurface = at(a, 13, IFCREINFORCINGBARSURFACEENUM.class);
		BendingShapeCode = at(a, 14, IFCLABEL.class);
		BendingParameters = at(a, 15, List.class);
	}
}
