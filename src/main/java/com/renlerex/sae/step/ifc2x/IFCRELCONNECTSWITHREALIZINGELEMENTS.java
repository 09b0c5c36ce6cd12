/*
 * Element connection that adds a vector of realizing elements at position 7 and a connection type
 * label at 8, after the geometry and elements at 4 to 6.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELCONNECTSWITHREALIZINGELEMENTS extends IFCRELCONNECTSELEMENTS {
	protected IFCELEMENT_VECTOR RealizingElements;
	protected IFCLABEL ConnectionType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RealizingElements = at(a, 7, IFCELEMENT_VECTOR.class);
		ConnectionType = at(a, 8, IFCLABEL.class);
	}
}
