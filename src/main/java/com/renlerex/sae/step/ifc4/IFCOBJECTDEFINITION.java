/*
 * Root subtype holding seven transient relation lists that no code here fills. Only Decomposes has
 * a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCOBJECTDEFINITION extends IFCROOT implements IFCDEFINITIONSELECT {
	protected transient List<IFCRELASSIGNS> HasAssignments;
	protected transient List<IFCRELNESTS> Nests;
	protected transient List<IFCRELNESTS> IsNestedBy;
	protected transient List<IFCRELDECLARES> HasContext;
	protected transient List<IFCRELAGGREGATES> IsDecomposedBy;
	protected transient List<IFCRELAGGREGATES> Decomposes;
	protected transient List<IFCRELASSOCIATES> HasAssociations;

	/**
	 * Returns an immutable empty list when Decomposes is unset, and otherwise the stored list
	 * itself, so callers never receive null.
	 */
	public List<IFCRELAGGREGATES> getDecomposes() {
		return Decomposes != null ? Decomposes : Collections.<IFCRELAGGREGATES>emptyList();
	}
}
