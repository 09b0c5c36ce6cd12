/*
 * Spatial structure element for a space, with a space PredefinedType and an
 * elevation-with-flooring length at indices 9 and 10, plus transient coverings and boundary lists.
 * It also implements IFCSPACEBOUNDARYSELECT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPACE extends IFCSPATIALSTRUCTUREELEMENT implements IFCSPACEBOUNDARYSELECT {
	protected IFCSPACETYPEENUM PredefinedType;
	protected IFCLENGTHMEASURE ElevationWithFlooring;
	protected transient List<IFCRELCOVERSSPACES> HasCoverings;
	protected transient List<IFCRELSPACEBOUNDARY> BoundedBy;

	public IFCSPACETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public IFCLENGTHMEASURE getElevationWithFlooring() {
		return ElevationWithFlooring;
	}

	@Override
	public void setAllAttributes(List a) {
		// The spatial element chain has already used index 7 for LongName and 8 for
		// CompositionType, which is why this class starts at 9.
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSPACETYPEENUM.class);
		ElevationWithFlooring = at(a, 10, IFCLENGTHMEASURE.class);
	}
}
