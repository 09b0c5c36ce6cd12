/*
 * Creates the edges JGraphT builds itself when connecting two vertices. Non-RoutePoint arguments
 * become null, and each edge uses the protected RouteEdge constructor, leaving length, weight and
 * priority zero.
 */
package com.renlerex.saf.plugins.routeplugin.graph;

import java.io.Serializable;

import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.EdgeFactory;

/** The factory for creating route edges between route points.
 */
public class RouteEdgeFactory implements EdgeFactory, Serializable
{
	static final long serialVersionUID = -2932127805496308530L;	
	
	public Edge createEdge(Object sourceVertex, Object targetVertex)
	{	
		if (!(sourceVertex instanceof RoutePoint) || !(targetVertex instanceof RoutePoint))
		{
			sourceVertex = null;
			targetVertex = null;
		}

		return new RouteEdge((RoutePoint) sourceVertex, (RoutePoint) targetVertex);
	}
}
