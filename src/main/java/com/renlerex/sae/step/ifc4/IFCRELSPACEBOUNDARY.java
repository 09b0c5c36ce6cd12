/*
 * Describes a boundary between a space select and an element, with connection geometry, a
 * physical-or-virtual flag and an internal-or-external flag, read from positions 4 to 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELSPACEBOUNDARY extends IFCRELCONNECTS {
	protected IFCSPACEBOUNDARYSELECT RelatingSpace;
	protected IFCELEMENT RelatedBuildingElement;
	protected IFCCONNECTIONGEOMETRY ConnectionGeometry;
	protected IFCPHYSICALORVIRTUALENUM PhysicalOrVirtualBoundary;
	/**
	 * Read at position 8 but, unlike the other four fields, not exposed by a getter.
	 */
	protected IFCINTERNALOREXTERNALENUM InternalOrExternalBoundary;

	public IFCSPACEBOUNDARYSELECT getRelatingSpace() {
		return RelatingSpace;
	}

	public IFCELEMENT getRelatedBuildingElement() {
		return RelatedBuildingElement;
	}

	public IFCCONNECTIONGEOMETRY getConnectionGeometry() {
		return ConnectionGeometry;
	}

	public IFCPHYSICALORVIRTUALENUM getPhysicalOrVirtualBoundary() {
		return PhysicalOrVirtualBoundary;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingSpace = at(a, 4, IFCSPACEBOUNDARYSELECT.class);
		RelatedBuildingElement = at(a, 5, IFCELEMENT.class);
		ConnectionGeometry = at(a, 6, IFCCONNECTIONGEOMETRY.class);
		PhysicalOrVirtualBoundary = at(a, 7, IFCPHYSICALORVIRTUALENUM.class);
		// Position 8 is the last one read here; IFCRELSPACEBOUNDARY1STLEVEL continues at 9.
		InternalOrExternalBoundary = at(a, 8, IFCINTERNALOREXTERNALENUM.class);
	}
}
