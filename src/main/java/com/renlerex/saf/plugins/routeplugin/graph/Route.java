package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;

import java.io.Serializable;

/**
 * A class for storing a route, possibly a partially generated route.
 * After reading the route edges have to be casted as appropriate.
 */
public class Route implements Serializable
{
	static final long serialVersionUID = -4806459627582724249L;

	/** Edges of this route */
	private final RouteEdge[] edges;

	/** Length of this route, cached */
	private double length = -1;

	/** Carries information on whether the route found was valid/acceptable */
	private final int failureType;
	
	/** Indicates that the route was valid / acceptable */
	public static final int FAILURE_TYPE_ROUTE_OK = 0;
	/** Indicates that the route is invalid */
	public static final int FAILURE_TYPE_INVALID_ROUTE = 1;

	/**
	 * Constructor.
	 * 
	 * @param edges RouteEdge objects
	 * @param failureType An integer indicating whether the route was acceptable, one
	 * of FAILURE_TYPE_ROUTE_OK or FAILURE_TYPE_INVALID_ROUTE.
	 */
	public Route(RouteEdge[] edges, int failureType)
	{
		this.failureType = failureType;
		this.edges = edges;
	}

	/**
	 * Constructor, defaults to type FAILURE_TYPE_ROUTE_OK.
	 * 
	 * @param edges RouteEdge objects 
	 */
	public Route(RouteEdge[] edges)
	{
		this(edges, FAILURE_TYPE_ROUTE_OK);
	}
	
	/**
	 * Returns the route edges
	 */
	public RouteEdge[] getEdges()
	{
		return edges;
	}
	
	public double getLength(RouteGenerator generator)
	{
		// -1 marks the length as not yet computed. The first call fixes the value, so a different
		// generator passed later has no effect.
		if (length == -1) {
			double tmp = 0d;
			for (int i = 0; i < edges.length; i++) {
				// Graph edges are measured through the generator; other edges use their stored
				// length.
				if (edges[i] instanceof RouteGraphEdge) {
					tmp += ((RouteGraphEdge) edges[i]).getLength(generator);
				} else {
					tmp += edges[i].getLength();
				}
			}
			length = tmp;
		}
		return length;
	}
	
	/**
	 * Reverses the route.
	 * CAUTION: Will reverse the route object itself.
	 */
	public void reverse()
	{
		// Swaps in place: 5 edges swap 0 with 4 and 1 with 3, leaving 2 unmoved. Callers holding
		// the array from getEdges see the change. The cached length stays valid because the sum
		// does not change.
		int n = edges.length / 2;
		for (int i = 0, j = edges.length - 1; i < n; i++, j--) {
			RouteEdge tmp = edges[i];
			edges[i] = edges[j];
			edges[j] = tmp;
		}		
	}

	/**
	 * Returns the failure type,
	 * 
	 * @return failure type, one of FAILURE_TYPE_ROUTE_OK or FAILURE_TYPE_INVALID_ROUTE.
	 */
	public int getFailureType()
	{
		return failureType;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) {
			return true;
		}
		
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		
		Route other = (Route) obj;		
		if (edges.length != other.edges.length) {
			return false;
		}
		
		for (int i = 0; i < edges.length; i++)
		{
			// Edges are compared by identity and in order, so a reversed route does not equal the
			// original. Failure type and length are ignored.
			if (edges[i] != other.edges[i])
			{
				return false;
			}
		}
		
		return true;
	}

	@Override
	public int hashCode()
	{
		// Matches equals: edges by identity and in order.
		int hash = 1;
		for (RouteEdge edge : edges)
		{
			hash = 31 * hash + System.identityHashCode(edge);
		}
		return hash;
	}

	/**
	 * @return true if at least one RouteEdge of this route has been deleted
	 */
	public boolean isDeleted()
	{
		for (RouteEdge edge : edges)
		{
			if (edge.isDeleted())
			{
				return true;
			}
		}
		
		return false;
	}
}
