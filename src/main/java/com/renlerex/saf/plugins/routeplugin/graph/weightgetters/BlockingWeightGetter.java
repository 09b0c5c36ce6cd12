package com.renlerex.saf.plugins.routeplugin.graph.weightgetters;

import com.renlerex.sai.pmi.IComponent;

import java.util.Set;

/**
 * Weight getter that does blocking (non-navigable edges) for the components
 * specified in the constructor.
 */
public class BlockingWeightGetter
	extends
		AbstractWeightGetter {

	private final Set blocked;

	/**
	 * The set is kept by reference, so later changes to it change which components block.
	 */
	public BlockingWeightGetter(Set blockedEdgeComponents) {
		this.blocked = blockedEdgeComponents;
	}

	public boolean isBlocked(IComponent c) {
		return blocked.contains(c);
	}
}
