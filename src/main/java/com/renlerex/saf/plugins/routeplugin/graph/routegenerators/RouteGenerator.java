package com.renlerex.saf.plugins.routeplugin.graph.routegenerators;

import com.renlerex.saf.plugins.routeplugin.MergedSpace;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;

import java.util.Comparator;
import java.util.Map;

/**
 * Defines interface for generating indoor routes inside merged space
 * between all pairs of given local endpoints.
 *
 */
public abstract class RouteGenerator implements Comparator<Route>
{
	private final String name;

	protected RouteGenerator(String unigueName)
	{
		this.name = unigueName;
	}

	public final String getName()
	{
		return name;
	}

	/**
	 * Non-null only while the public generateAllRoutes runs; addRoute drops routes when it is
	 * null.
	 */
	private Map<RouteGraphEdge, Route> edgeRouteMap = null;

	/**
	 * Finds all possible routes between endpoints of the path edges and inserts them
	 * to given map with the matching graph edges as keys
	 *
	 * @param mergedSpace
	 * @param edgeRouteMap  to hold all the routes
	 */
	public final void generateAllRoutes( MergedSpace mergedSpace, Map<RouteGraphEdge, Route> edgeRouteMap)
	{
		RouteEndPoint[] endPoints = RoutePlugin.getInstance().getEndPoints(mergedSpace);
		this.edgeRouteMap = edgeRouteMap;
		generateAllRoutes(mergedSpace, endPoints);
		this.edgeRouteMap = null;
	}

	/**
	 * Finds all possible routes between route end point pairs and add them
	 * to indoor route graph
	 *
	 * @param mergedSpace
	 * @param endPoints
	 */
	protected abstract void generateAllRoutes(MergedSpace mergedSpace, RouteEndPoint[] endPoints);

	/**
	 * Adds given instance of indoor route in map using switch between corresponding graph vertexes as key.
	 *
	 * @param route
	 * @param start
	 * @param end
	 */
	protected final void addRoute(Route route, RouteEndPoint start, RouteEndPoint end)
	{
		// Routes between endpoints that have no matching graph edge are silently dropped.
		RouteGraphEdge edge = RoutePlugin.getInstance().getGraph().getRouteGraphEdge(start, end);

		if (edge != null && edgeRouteMap != null)
		{
			// Puts lock on the map itself, so writers that synchronize on the same map do not
			// interleave.
			synchronized (edgeRouteMap)
			{
				// A null route is stored as an empty route, so the map never holds null values.
				edgeRouteMap.put(edge, (route != null) ? route : new Route(new RouteEdge[0]));
			}
		}
	}

	@Override
	public int compare(Route route1, Route route2)
	{
		double route1Length = route1.getLength(this);
		double route2Length = route2.getLength(this);

		// Orders routes by their length as measured for this generator; equal lengths compare as
		// 0.
		return (route1Length == route2Length) ? 0 : (route1Length < route2Length) ? -1 : 1;
	}
}
