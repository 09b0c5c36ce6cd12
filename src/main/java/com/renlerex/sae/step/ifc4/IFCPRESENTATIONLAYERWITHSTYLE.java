/*
 * Styled layer that reads three logical flags and a style list from indexes 4 to 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPRESENTATIONLAYERWITHSTYLE extends IFCPRESENTATIONLAYERASSIGNMENT {
	protected IFCLOGICAL LayerOn;
	protected IFCLOGICAL LayerFrozen;
	protected IFCLOGICAL LayerBlocked;
	protected List<IFCPRESENTATIONSTYLE> LayerStyles;

	@Override
	public void setAllAttributes(List a) {
		// Must run first so the parent's four fields at indexes 0 to 3 are set before these.
		super.setAllAttributes(a);
		LayerOn = at(a, 4, IFCLOGICAL.class);
		LayerFrozen = at(a, 5, IFCLOGICAL.class);
		LayerBlocked = at(a, 6, IFCLOGICAL.class);
		LayerStyles = at(a, 7, List.class);
	}
}
