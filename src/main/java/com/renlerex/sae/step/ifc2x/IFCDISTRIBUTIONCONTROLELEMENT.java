/*
 * Distribution element whose setAllAttributes reads the control element id from attribute position
 * 8; the transient vector of assigned flow elements is not set here.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDISTRIBUTIONCONTROLELEMENT extends IFCDISTRIBUTIONELEMENT {
	protected IFCIDENTIFIER ControlElementId;
	protected transient IFCRELFLOWCONTROLELEMENTS_VECTOR AssignedToFlowElement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ControlElementId = at(a, 8, IFCIDENTIFIER.class);
	}
}
