package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.sae.util.ObjectFilterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org._3pq.jgrapht.UndirectedGraph;
import org._3pq.jgrapht.WeightedGraph;
import org._3pq.jgrapht.graph.AbstractBaseGraph;
import org._3pq.jgrapht.traverse.ClosestFirstIterator;

public class RouteGraph extends AbstractBaseGraph implements UndirectedGraph,
		WeightedGraph
{
	static final long serialVersionUID = -367617551234309117L;

	/** Search radius used by the closest first iterator */
	private static final double MAX_RADIUS = 1e8;
	
	/**
	 * Constructor
	 */
	public RouteGraph()
	{
		// The base graph is told not to allow multiple edges between the same pair of vertices,
		// and to allow loops.
		super(new RouteEdgeFactory(), false, true);
	}

	/**
	 * Returns the route graph edge between the given end points.
	 */
	public RouteGraphEdge getRouteGraphEdge(RouteEndPoint start, RouteEndPoint end)
	{
		// Null when no edge joins the points; an edge of another type fails the cast.
		return (RouteGraphEdge) getEdge(start, end);
	}
	
	/**
	 * Adds all the edges of the given collection to this graph. The vertices
	 * of the edges are added first.
	 * 
	 * @param edges Edges to add
	 * @return True, if at least one of the parameter edges were added
	 */
	@Override
	public boolean addAllEdges(Collection edges)
	{
		// add the vertices of the edges first
		for (Iterator<?> iter = edges.iterator(); iter.hasNext(); )
		{
			// Every element must be a RouteEdge. The base graph accepts an edge only when both
			// ends are already vertices, so they are added first. Adding an existing vertex
			// changes nothing.
			RouteEdge edge = (RouteEdge) iter.next();
			addVertex(edge.getSource());
			addVertex(edge.getTarget());
		}

		return super.addAllEdges(edges);
	}

	/**
	 * Adds the given edge to the graph if not already contained.
	 * 
	 * @param edge Edge to add
	 * @return True if the edge was added, false if it was already in the graph
	 */
	public boolean addEdge(RouteEdge edge)
	{
		// Both ends must be vertices before the base graph accepts the edge.
		addVertex(edge.getSource());
		addVertex(edge.getTarget());
		return super.addEdge(edge);
	}		

	/**
	 * Adds all the SpaceEdges to the parameter collection
	 * 
	 * @param edges Collection to add all the edges to
	 */
	public void getAllSpaceEdges(Collection<RouteEdge> edges)
	{
		for (Iterator<?> iter = edgeSet().iterator(); iter.hasNext(); )
		{
			Object next = iter.next();
			if (next instanceof SpaceEdge)
			{
				edges.add((SpaceEdge)next);
			}
		}
	}
	
	/**
	 * Adds all the VerticalEdges to the parameter collection
	 * 
	 * @param edges Collection to add all the edges to
	 */
	public void getAllVerticalEdges(Collection<RouteEdge> edges)
	{
		for (Iterator<?> iter = edgeSet().iterator(); iter.hasNext(); )
		{
			Object next = iter.next();
			if (next instanceof VerticalEdge)
			{
				edges.add((VerticalEdge)next);
			}
		}
	}

	/**
	 * Adds all the RouteGraphEdge's to the parameter collection
	 * 
	 * @param edges Collection to add all the edges to
	 */
	public void getAllRouteGraphEdges(Collection<RouteEdge> edges)
	{
		for (Iterator<?> iter = edgeSet().iterator(); iter.hasNext(); )
		{
			Object next = iter.next();
			if (next instanceof RouteGraphEdge)
			{
				edges.add((RouteGraphEdge)next);
			}
		}
	}


	/**
	 * Returns the shortest route between the given route points.
	 *
	 * @param start RoutePoint start Vertex
	 * @param end RoutePoint  end Vertex
	 * @return the route, null if there is none
	 */
	public final Route getShortestRoute(RoutePoint start, RoutePoint end)
	{
		RouteEdge[] edges = findShortestPathBetween(start, end);
		if (edges != null)
		{
			return new Route(edges);
		}
		return null;
	}

	/**
	 * Returns the shortest routes from the given start point to given end points.
	 *
	 * @param start RoutePoint
	 * @param ends End points for the routes
	 * @return Routes in the order of the end points, null if no route was found
	 */
	public final Route[] getShortestRoutes(RoutePoint start, RoutePoint[] ends)
	{
		// The start is removed by identity, so an equal but distinct point stays as a target.
		HashSet<RoutePoint> endsSet = new HashSet<RoutePoint>(ends.length * 2);
		for (int i = 0; i < ends.length; i++)
		{
			if (start != ends[i])
			{
				endsSet.add(ends[i]);
			}
		}
		
		HashMap<Object, RouteEdge[]> pathMap = findShortestPathsBetween(start, endsSet);
		if (pathMap != null && !pathMap.isEmpty()) {
			// One route per reached entry of ends. Unreachable ends are skipped, so routes[i] need
			// not belong to ends[i].
			ArrayList<Route> routes = new ArrayList<Route>(ends.length);
			for (int i = 0; i < ends.length; i++) {
				RouteEdge[] edges = pathMap.get(ends[i]);
				if (edges != null) {
					routes.add(new Route(edges));
				}
			}
			return routes.toArray(new Route[routes.size()]);
		}
		return null;
	}

	/**
	 * Returns the shortest route from the given route point to the closest
	 * of the given end vertices.
	 *
	 * @param start RoutePoint start Vertex
	 * @param ends End vertices
	 * @return the route, null if there is none
	 */
	public final Route getShortestRoute(RoutePoint start, Set<?> ends)
	{
		RouteEdge[] edges = findShortestPath(start, ends);
		if (edges != null)
		{
			return new Route(edges);
		}
		return null;
	}

	/**
	 * Finds the shortest path between the given vertices.
	 *
	 * @param startVertex Start vertex
	 * @param endVertex End vertex
	 * @return edges on shortest path, null if there is none
	 */
	public final RouteEdge[] findShortestPathBetween(final Object startVertex, final Object endVertex)
	{
		if (!containsVertex(startVertex) || !containsVertex(endVertex))
		{
			return null;
		}

		// Visits vertices in order of increasing summed edge weight from the start. Vertices
		// farther than MAX_RADIUS are never reached.
		ClosestFirstIterator iter = new ClosestFirstIterator(this, startVertex, MAX_RADIUS);

		while (iter.hasNext())
		{
			Object vertex = iter.next();
			// The first visit fixes the shortest path, so the search stops here. If start equals
			// end, the path is an empty array rather than null.
			if (vertex.equals(endVertex))
			{
				return createPath(iter, endVertex);
			}
		}
		return null;

	}

	/**
	 * Finds the shortest paths from the start vertex to the given end vertices.
	 *
	 * @param startVertex Start vertex
	 * @param endVertices End vertices
	 * @return shortest paths by end vertex, null if none was found
	 */
	public final HashMap<Object, RouteEdge[]> findShortestPathsBetween(final Object startVertex, final Set<?> endVertices)
	{
		HashMap<Object, RouteEdge[]> pathMap = null;
		if (containsVertex(startVertex)) {
			ClosestFirstIterator iter = new ClosestFirstIterator(this,
					startVertex, MAX_RADIUS);

			while (iter.hasNext()) {
				Object vertex = iter.next();
				if (endVertices.contains(vertex)) {
					if (pathMap == null) {
						pathMap = new HashMap<Object, RouteEdge[]>((endVertices
								.size() * 2));
					}
					pathMap.put(vertex, createPath(iter, vertex));
					// Stops as soon as every end is reached. Otherwise the map holds only the
					// reached ends, or is null when none was reached or the start is missing.
					if (pathMap.size() == endVertices.size()) {
						return pathMap;
					}
				}
			}
		}
		return pathMap;
	}
	
	/**
	 * Finds the shortest path from the start vertex to the closest vertex
	 * accepted by the given filter.
	 *
	 * @param startVertex Start Vertex
	 * @param end Determines the stop condition of the search
	 * @return edges on shortest path, null if there is none
	 */
	public final RouteEdge[] findShortestPath(final Object startVertex, final ObjectFilterInterface end)
	{
		RouteEdge[] result = null;
		if (containsVertex(startVertex)) {
			ClosestFirstIterator iter = new ClosestFirstIterator(this,
					startVertex, MAX_RADIUS);

			while (iter.hasNext()) {
				Object vertex = iter.next();
				// The first accepted vertex is the closest by weight, not necessarily by length.
				if (end.accept(vertex)) {
					result = createPath(iter, vertex);
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Finds the shortest path from the start vertex to the closest of the
	 * given end vertices.
	 *
	 * @param startVertex Start Vertex
	 * @param endVertices ends
	 * @return edges on shortest path, null if there is none
	 */
	public final RouteEdge[] findShortestPath(final Object startVertex, final Set<?> endVertices)
	{
		RouteEdge[] result = null;
		if (containsVertex(startVertex)) {
			ClosestFirstIterator iter = new ClosestFirstIterator(this,
					startVertex, MAX_RADIUS);

			while (iter.hasNext()) {
				Object vertex = iter.next();
				if (endVertices.contains(vertex)) {
					result = createPath(iter, vertex);
					break;
				}
			}
		}

		return result;
	}

	public final RouteEdge[] findLongestPathBetween(final Object startVertex, final HashSet<?> endVertices)
	{
		RouteEdge[] longest = null;
		// Starting at 0 means zero-length paths are never picked; null is returned if every path
		// has zero length.
		double maxLength = 0d;
		if (containsVertex(startVertex)) {
			int endVerticesFound = 0;
			ClosestFirstIterator iter = new ClosestFirstIterator(this,
					startVertex, MAX_RADIUS);
			while (iter.hasNext()) {
				Object vertex = iter.next();
				if (endVertices.contains(vertex)) {
					endVerticesFound++;
					RouteEdge[] path = createPath(iter, vertex);
					// Each candidate is a shortest path by weight, measured here by stored length.
					// The result is the longest of these paths, not the longest possible route.
					double length = getPathLength(path);
					if (length > maxLength) {
						longest = path;
						maxLength = length;
					}
					// A start vertex listed in endVertices counts as found, with an empty path.
					if (endVerticesFound == endVertices.size()) {
						return longest;
					}
				}
			}
		}
		return longest;
	}
	
    /**
     * Create a path from the tree of traversed edges.
     *
     * @param iter Iterator holding the spanning tree
     * @param v End vertex of the path
     *
     * @return edges from the start vertex to the end vertex
     */
    protected static RouteEdge[] createPath(ClosestFirstIterator iter, Object v)
    {
        ArrayList<RouteEdge> path = new ArrayList<RouteEdge>();

        RouteEdge edge;

        while (true)
        {
        	// Walks back from v along the spanning tree. The start vertex has no tree edge, which
        	// ends the loop.
        	edge = (RouteEdge) iter.getSpanningTreeEdge(v);
            if (edge == null)
            {
                break;
            }

            path.add(edge);
            v = edge.oppositeVertex(v);
        }

        // reverse it
        RouteEdge[] edgeArray = new RouteEdge[path.size()];

        // Edges were collected from end to start. For start, a, b they are gathered as [a-b,
        // start-a] and returned as [start-a, a-b].
        for (int i = 0; i < edgeArray.length; ++i)
        {
            edgeArray[i] = path.get(edgeArray.length - 1 - i);
        }

        return edgeArray;
    }

	/**
	 * Return the summed length of the edges of the path.
	 */
    protected static double getPathLength(RouteEdge[] edges){ 
        double length = 0d;
        for (int i = 0; i < edges.length; i++)
        {
        	// Uses stored lengths only, unlike Route.getLength, which measures graph edges through
        	// a generator.
        	length += edges[i].getLength();
        }

        return length;
    }


    /*
     * Weight getter used for edge weights, stored per thread.
     */
	private static final ThreadLocal<RouteEdgeWeightGetter> weightGetter = new ThreadLocal<RouteEdgeWeightGetter>();
	
	/**
	 * Sets the weight getter to be used by the graph
	 * 
	 * @param getter RouteEdgeWeightGetter to set
	 */
	public static void setWeightGetter(RouteEdgeWeightGetter getter)
	{
		// Applies only to the calling thread; other threads keep their own getter or none.
		weightGetter.set(getter);
	}
	
	/**
	 * @return RouteEdgeWeightGetter
	 */
	public static RouteEdgeWeightGetter getWeightGetter()
	{
		return weightGetter.get();
	}

	/**
	 * Get the weight of the edge, a fixed default if no weight getter is set
	 */
	static double getWeigth(RouteEdge edge)
	{
		RouteEdgeWeightGetter getter = getWeightGetter();
		if (getter != null)
		{
			return getter.getWeight(edge);
		}
		// Fixed weight used when the current thread has set no getter.
		return 200000d;
	}
}
