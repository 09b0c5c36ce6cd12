/*
 * Adds three transient relation fields to a product. Default Java serialization skips them, and
 * setAllAttributes does not fill them here.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPORT extends IFCPRODUCT {
	protected transient IFCRELCONNECTSPORTTOELEMENT ContainedIn;
	protected transient IFCRELCONNECTSPORTS_VECTOR ConnectedFrom;
	protected transient IFCRELCONNECTSPORTS_VECTOR ConnectedTo;

	public IFCRELCONNECTSPORTTOELEMENT getContainedIn() {
		return ContainedIn;
	}

	public IFCRELCONNECTSPORTS_VECTOR getConnectedFrom() {
		return ConnectedFrom;
	}
}
