/*
 * Product subtype for spatial elements that sets LongName from index 7 and keeps three transient
 * relation lists for contained, serviced and referenced elements.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPATIALELEMENT extends IFCPRODUCT {
	protected IFCLABEL LongName;
	protected transient List<IFCRELCONTAINEDINSPATIALSTRUCTURE> ContainsElements;
	protected transient List<IFCRELSERVICESBUILDINGS> ServicedBySystems;
	protected transient List<IFCRELREFERENCEDINSPATIALSTRUCTURE> ReferencesElements;

	public IFCLABEL getLongName() {
		return LongName;
	}

	@Override
	public void setAllAttributes(List a) {
		// IFCSPATIALSTRUCTUREELEMENT and IFCSPATIALZONE both go on from index 8 after this.
		super.setAllAttributes(a);
		LongName = at(a, 7, IFCLABEL.class);
	}
}
