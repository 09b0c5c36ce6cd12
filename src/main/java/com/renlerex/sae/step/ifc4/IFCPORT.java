/*
 * Product subtype that adds three relationship lists, none of which are set by the inherited
 * attribute parsing. The two getters return an empty list rather than null when a list is unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCPORT extends IFCPRODUCT {
	/**
	 * Transient, so default Java serialization skips these lists.
	 */
	protected transient List<IFCRELCONNECTSPORTTOELEMENT> ContainedIn;
	protected transient List<IFCRELCONNECTSPORTS> ConnectedFrom;
	protected transient List<IFCRELCONNECTSPORTS> ConnectedTo;

	public List<IFCRELCONNECTSPORTTOELEMENT> getContainedIn() {
		return ContainedIn != null ? ContainedIn : Collections.<IFCRELCONNECTSPORTTOELEMENT>emptyList();
	}

	public List<IFCRELCONNECTSPORTS> getConnectedFrom() {
		return ConnectedFrom != null ? ConnectedFrom : Collections.<IFCRELCONNECTSPORTS>emptyList();
	}
}
