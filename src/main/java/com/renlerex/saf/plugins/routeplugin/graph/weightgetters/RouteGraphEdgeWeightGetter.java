package com.renlerex.saf.plugins.routeplugin.graph.weightgetters;

import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdgeWeightGetter;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;

/**
 * Weight getter to be used on RouteGraphEdge graphs.
 */
public class RouteGraphEdgeWeightGetter
	implements
		RouteEdgeWeightGetter {

	private RouteGenerator routeGenerator;
	private double weightForOtherEdges = Double.MAX_VALUE;

	public RouteGraphEdgeWeightGetter(RouteGenerator routeGenerator) {
		this.routeGenerator = routeGenerator;
	}

	public RouteGenerator getRouteGenerator() {
		return this.routeGenerator;
	}

	/**
	 * A RouteGraphEdge weighs its length as measured with this generator. Any other edge gets
	 * weightForOtherEdges, which by default equals AbstractWeightGetter.BLOCKING_WEIGHT.
	 */
	public double getWeight(RouteEdge edge) {
		if (edge instanceof RouteGraphEdge) {
			RouteGraphEdge routeGraphEdge = (RouteGraphEdge) edge;
			return routeGraphEdge.getLength(this.routeGenerator);
		}
		return this.weightForOtherEdges;
	}

	/**
	 * Sets the weight for the edges that aren't RouteGraphEdge. The default weight is Double.MAX_VALUE.
	 *
	 * @param weight Weight for the other edges.
	 */
	public void setWeightForOtherEdges(double weight) {
		this.weightForOtherEdges = weight;
	}
}
