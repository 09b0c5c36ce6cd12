/*
 * Group subtype holding a transient list of building service relations.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCSYSTEM extends IFCGROUP {
	protected transient List<IFCRELSERVICESBUILDINGS> ServicesBuildings;

	/**
	 * Returns an immutable empty list when the field is null, so callers can iterate without a
	 * null check.
	 */
	public List<IFCRELSERVICESBUILDINGS> getServicesBuildings() {
		return ServicesBuildings != null ? ServicesBuildings : Collections.<IFCRELSERVICESBUILDINGS>emptyList();
	}
}
