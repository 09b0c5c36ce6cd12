/*
 * Holds a structural analysis model record whose five own fields are filled from positions 5 to 9
 * of the incoming list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALANALYSISMODEL extends IFCSYSTEM {
	protected IFCANALYSISMODELTYPEENUM PredefinedType;
	protected IFCAXIS2PLACEMENT3D OrientationOf2DPlane;
	protected List<IFCSTRUCTURALLOADGROUP> LoadedBy;
	protected List<IFCSTRUCTURALRESULTGROUP> HasResults;
	protected IFCOBJECTPLACEMENT SharedPlacement;

	@Override
	public void setAllAttributes(List a) {
		// Runs the inherited step first; positions 0 to 4 are not read here.
		super.setAllAttributes(a);
		PredefinedType = at(a, 5, IFCANALYSISMODELTYPEENUM.class);
		OrientationOf2DPlane = at(a, 6, IFCAXIS2PLACEMENT3D.class);
		LoadedBy = at(a, 7, List.class);
		HasResults = at(a, 8, List.class);
		SharedPlacement = at(a, 9, IFCOBJECTPLACEMENT.class);
	}
}
