package com.renlerex.saf.plugins.routeplugin.graph.weightgetters;

import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdgeWeightGetter;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceEdge;
import com.renlerex.sai.pmi.IComponent;

/**
 * Base class for any weight getter. It already checks for nonnavigable edges.
 */
public abstract class AbstractWeightGetter
	implements
		RouteEdgeWeightGetter {

	public static final double BLOCKING_WEIGHT = Double.MAX_VALUE;

	public abstract boolean isBlocked(IComponent c);

	/**
	 * One blocked component on a RouteGraphEdge blocks the whole edge, stopping at the first hit,
	 * and a blocked space blocks its SpaceEdge. Every other edge, including one with no
	 * components, weighs 200000.
	 */
	public double getWeight(RouteEdge edge) {
		if (edge instanceof RouteGraphEdge) {
			IComponent[] components = ((RouteGraphEdge) edge).getComponents();
			for (int i = 0; i < components.length; ++i) {
				if (isBlocked(components[i])) {
					return BLOCKING_WEIGHT;
				}
			}
		} else if (edge instanceof SpaceEdge) {
			if (isBlocked(((SpaceEdge) edge).getSpace())) {
				return BLOCKING_WEIGHT;
			}
		}
		return 200000;
	}
}
