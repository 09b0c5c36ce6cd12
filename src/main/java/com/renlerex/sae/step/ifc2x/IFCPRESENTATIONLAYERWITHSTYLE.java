/*
 * Extends a layer assignment with three LOGICAL flags (on, frozen, blocked) and a list of styles.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.LOGICAL;
import java.util.List;

public class IFCPRESENTATIONLAYERWITHSTYLE extends IFCPRESENTATIONLAYERASSIGNMENT {
	protected LOGICAL LayerOn;
	protected LOGICAL LayerFrozen;
	protected LOGICAL LayerBlocked;
	protected IFCPRESENTATIONSTYLESELECT_VECTOR LayerStyles;

	@Override
	public void setAllAttributes(List a) {
		// The parent call fills positions 0 to 3, so this override continues from position 4
		// through 7 without overlap.
		super.setAllAttributes(a);
		LayerOn = at(a, 4, LOGICAL.class);
		LayerFrozen = at(a, 5, LOGICAL.class);
		LayerBlocked = at(a, 6, LOGICAL.class);
		LayerStyles = at(a, 7, IFCPRESENTATIONSTYLESELECT_VECTOR.class);
	}
}
