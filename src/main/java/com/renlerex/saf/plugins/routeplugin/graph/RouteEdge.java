/*
 * An undirected, weighted JGraphT edge between two RoutePoint vertices. The public constructor
 * derives length from the points' distance and weight from length times priority. Vertex queries
 * compare with equals, and deletion is delegated to the endpoints.
 */
package com.renlerex.saf.plugins.routeplugin.graph;

import java.io.Serializable;

import org._3pq.jgrapht.Edge;

/**
 * RouteEdge class for generic space and vertical edges.
 */
public class RouteEdge implements Edge, Cloneable, Serializable
{
	static final long serialVersionUID = 4554567680839792149L;	
	
	private int priority;
	protected double weight;
	protected double length;
	private final RoutePoint source;
	private final RoutePoint target;
	
	/**
	 * Leaves priority, length and weight at zero, so getLength and getWeight return 0 unless a
	 * subclass sets the protected fields or setWeight is called.
	 */
	protected RouteEdge(RoutePoint source, RoutePoint target) {
		this.source = source;
		this.target = target;
	}
	
	public RouteEdge(RoutePoint source, RoutePoint target, int priority)
	{
		this.source = source;
		this.target = target;

		this.priority = priority;
		this.length = source.distance(target);
		// Weight is length scaled by priority, clamped to zero when not positive: length 2.5 with
		// priority 3 gives 7.5, while priority 0 or -1 gives 0.
		double w = length * priority;
		this.weight = w > 0 ? w : 0d;
		
	}

	public Object getSource() {
		return source;
	}

	public Object getTarget() {
		return target;
	}

	public RoutePoint getSourcePoint() {
		return source;
	}
	
	public RoutePoint getTargetPoint() {
		return target;
	}
	
	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getLength() {
		return length;
	}
	
	public int getPriority() {
		return priority;
	}
	
	@Override
	public Object clone()
	{
		try
		{
			// Shallow copy: the clone shares the same source and target point objects.
			return super.clone();
		} catch (CloneNotSupportedException ex)
		{
			throw new InternalError();
		}
	}

	public static RoutePoint getSharedPoint(RouteEdge e1, RouteEdge e2)
	{
		// Source is tested first, so for two edges joining the same pair of points e1's source is
		// returned; null when the edges share no point.
		if (e1.source.equals(e2.source) || e1.source.equals(e2.target)) {
			return e1.source;
		}
		if (e1.target.equals(e2.source) || e1.target.equals(e2.target)) {
			return e1.target;
		}

		return null;
	}

	public boolean containsVertex(Object v)
	{
		return source.equals(v) || target.equals(v);
	}

	public Object oppositeVertex(Object v)
	{
		if (v.equals(source)) {
			return target;
		}
		
		if (v.equals(target)) {
			return source;
		}
		
		// A vertex that is neither endpoint is rejected rather than returning null.
		throw new IllegalArgumentException("no such vertex: " + v.getClass().getSimpleName() + " " + v);
	}
	
	/** Check if either source or target of the edge has been deleted. 
	 *  
	 *  @return true if either source or target has been deleted
	 */
	public boolean isDeleted()
	{
		return source.isDeleted() || target.isDeleted();
	}

}
