/*
 * Type-level counterpart of the mesh. It holds the same mesh and bar measures plus a bending shape
 * code and a bending parameter list, and has no getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREINFORCINGMESHTYPE extends IFCREINFORCINGELEMENTTYPE {
	protected IFCREINFORCINGMESHTYPEENUM PredefinedType;
	protected IFCPOSITIVELENGTHMEASURE MeshLength;
	protected IFCPOSITIVELENGTHMEASURE MeshWidth;
	protected IFCPOSITIVELENGTHMEASURE LongitudinalBarNominalDiameter;
	protected IFCPOSITIVELENGTHMEASURE TransverseBarNominalDiameter;
	protected IFCAREAMEASURE LongitudinalBarCrossSectionArea;
	protected IFCAREAMEASURE TransverseBarCrossSectionArea;
	protected IFCPOSITIVELENGTHMEASURE LongitudinalBarSpacing;
	protected IFCPOSITIVELENGTHMEASURE TransverseBarSpacing;
	protected IFCLABEL BendingShapeCode;
	protected List<IFCBENDINGPARAMETERSELECT> BendingParameters;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// PredefinedType comes first here at 9, so each measure sits one position later than in
		// IFCREINFORCINGMESH; for example, MeshLength is at 10 instead of 9 and
		// TransverseBarSpacing at 17 instead of 16.
		PredefinedType = at(a, 9, IFCREINFORCINGMESHTYPEENUM.class);
		MeshLength = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		MeshWidth = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
		LongitudinalBarNominalDiameter = at(a, 12, IFCPOSITIVELENGTHMEASURE.class);
		TransverseBarNominalDiameter = at(a, 13, IFCPOSITIVELENGTHMEASURE.class);
		LongitudinalBarCrossSectionArea = at(a, 14, IFCAREAMEASURE.class);
		TransverseBarCrossSectionArea = at(a, 15, IFCAREAMEASURE.class);
		LongitudinalBarSpacing = at(a, 16, IFCPOSITIVELENGTHMEASURE.class);
		TransverseBarSpacing = at(a, 17, IFCPOSITIVELENGTHMEASURE.class);
		BendingShapeCode = at(a, 18, IFCLABEL.class);
		// Position 19 is the last one read; the raw List is assigned without checking its element
		// types.
		BendingParameters = at(a, 19, List.class);
	}
}
