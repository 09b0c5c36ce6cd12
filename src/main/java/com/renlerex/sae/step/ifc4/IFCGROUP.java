/*
 * Adds a transient list of group-assignment links, which this class never fills. getIsGroupedBy
 * returns that list, or the immutable empty list from Collections while it is null.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCGROUP extends IFCOBJECT {
	protected transient List<IFCRELASSIGNSTOGROUP> IsGroupedBy;

	public List<IFCRELASSIGNSTOGROUP> getIsGroupedBy() {
		return IsGroupedBy != null ? IsGroupedBy : Collections.<IFCRELASSIGNSTOGROUP>emptyList();
	}
}
