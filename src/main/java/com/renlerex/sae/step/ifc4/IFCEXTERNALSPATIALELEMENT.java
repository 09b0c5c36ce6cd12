/*
 * Fills an external spatial element's PredefinedType from position 8 after the parent's fields.
 * BoundedBy is transient, and setAllAttributes does not set it.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEXTERNALSPATIALELEMENT extends IFCEXTERNALSPATIALSTRUCTUREELEMENT implements IFCSPACEBOUNDARYSELECT {
	protected IFCEXTERNALSPATIALELEMENTTYPEENUM PredefinedType;
	protected transient List<IFCRELSPACEBOUNDARY> BoundedBy;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCEXTERNALSPATIALELEMENTTYPEENUM.class);
	}
}
