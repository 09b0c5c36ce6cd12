/*
 * System record for an analysis model. It holds a predefined type, a 3D placement for the 2D
 * plane, and collections of load groups and result groups, all read from list positions 5 to 8
 * after the parent's attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALANALYSISMODEL extends IFCSYSTEM {
	protected IFCANALYSISMODELTYPEENUM PredefinedType;
	protected IFCAXIS2PLACEMENT3D OrientationOf2DPlane;
	protected IFCSTRUCTURALLOADGROUP_VECTOR LoadedBy;
	protected IFCSTRUCTURALRESULTGROUP_VECTOR HasResults;

	public IFCANALYSISMODELTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCANALYSISMODELTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Parsing assigns the field directly, so it overrides any earlier setPredefinedType call.
		PredefinedType = at(a, 5, IFCANALYSISMODELTYPEENUM.class);
		OrientationOf2DPlane = at(a, 6, IFCAXIS2PLACEMENT3D.class);
		LoadedBy = at(a, 7, IFCSTRUCTURALLOADGROUP_VECTOR.class);
		HasResults = at(a, 8, IFCSTRUCTURALRESULTGROUP_VECTOR.class);
	}
}
