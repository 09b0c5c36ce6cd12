/*
 * Adds a list of realizing elements at 7 and a connection type label at 8, after the element
 * fields at 4 to 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONNECTSWITHREALIZINGELEMENTS extends IFCRELCONNECTSELEMENTS {
	protected List<IFCELEMENT> RealizingElements;
	protected IFCLABEL ConnectionType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RealizingElements = at(a, 7, List.class);
		ConnectionType = at(a, 8, IFCLABEL.class);
	}
}
