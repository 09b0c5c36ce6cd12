package com.renlerex.saf.plugins.routeplugin.graph;

/**
 * Gives the weight of an edge for the shortest-route search; Double.MAX_VALUE blocks the edge.
 */
public interface RouteEdgeWeightGetter
{
	public double getWeight(RouteEdge edge);
}
