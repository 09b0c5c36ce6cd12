/*
 * Carries only two transient vectors, exposed through getters and never assigned in this class. It
 * does not override setAllAttributes, so reading attributes is left to SuperRoot.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCREPRESENTATIONITEM extends SuperRoot implements IFCLAYEREDITEM {
	protected transient IFCPRESENTATIONLAYERASSIGNMENT_VECTOR LayerAssignments;
	protected transient IFCSTYLEDITEM_VECTOR StyledByItem;

	public IFCPRESENTATIONLAYERASSIGNMENT_VECTOR getLayerAssignments() {
		return LayerAssignments;
	}

	public IFCSTYLEDITEM_VECTOR getStyledByItem() {
		return StyledByItem;
	}
}
