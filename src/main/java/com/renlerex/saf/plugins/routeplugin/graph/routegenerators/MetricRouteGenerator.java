package com.renlerex.saf.plugins.routeplugin.graph.routegenerators;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.MergedSpace;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RoutePoint;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.vecmath.Vector3d;

/**
 * Calculates shortest routes between all pairs of local vertices using
 * internal metric as the cost function.
 *
 */
public class MetricRouteGenerator extends RouteGenerator
{
	/**
	 * Negative, so the merged area is contracted rather than extended before routing (see
	 * getBufferPolygons).
	 */
	private static final double DEFAULT_BUFFER    = -390.0;
	/**
	 * Added to the buffer magnitude to get the half length of the door search line; with the
	 * default buffer this is 390 + 500 = 890 on each side of the door point.
	 */
	private static final double DOOR_SEARH_EXTRA = 500.0;

	private final double bufferSize;

	public MetricRouteGenerator()
	{
		this(DEFAULT_BUFFER);
	}

	public MetricRouteGenerator(double buffer)
	{
		// The buffer size is part of the name, so generators built with different buffers get
		// different names.
		super("MetricRouteGenerator: " + buffer);
		bufferSize = buffer;
	}

	@Override
	protected void generateAllRoutes(MergedSpace mergedSpace, RouteEndPoint[] endPoints)
	{
		RouteGraph graph = createGraph(mergedSpace, endPoints);
		HashSet<RouteEndPoint> endsSet = new HashSet<>(endPoints.length * 2);

		for (int i = 0; i < endPoints.length; i++)
			endsSet.add(endPoints[i]);

		// Each start is removed before its search, so every unordered pair is searched only once,
		// from the earlier endpoint; duplicate endpoints collapse in the set.
		for (int i = 0; i < endPoints.length && !endsSet.isEmpty(); i++)
		{
			RouteEndPoint start = endPoints[i];
			endsSet.remove(start);

			HashMap<Object, RouteEdge[]> routeMap = graph.findShortestPathsBetween(start, endsSet);

			// A null or empty result adds no routes for this start at all, not even the direct
			// fallback below.
			if (routeMap != null && !routeMap.isEmpty())
			{
				//create routes
				Iterator<RouteEndPoint> iter = endsSet.iterator();

				while (iter.hasNext())
				{
					RouteEndPoint end = iter.next();

					RouteEdge[] edges = routeMap.get(end);

					if (edges != null && edges.length > 0)
						addRoute(new Route(edges), start, end);
					else
					{
						// A pair with no path found still gets a route: a single direct edge of
						// weight 1.
						edges = new RouteEdge[] { new RouteEdge(start, end, 1) };

						addRoute(new Route(edges, Route.FAILURE_TYPE_INVALID_ROUTE), start, end);
					}
				}
			}
		}
	}

	public RouteGraph createGraph(MergedSpace mergedSpace, RouteEndPoint[] endPoints)
	{
		//create vertex sets
		ArrayList<RouteEdge> edges = new ArrayList<>();

		ArrayList<RoutePoint> vertices = new ArrayList<>();
		ArrayList<IComponent> obstackles = new ArrayList<>();

		for (int i = 0; i < endPoints.length; i++)
		{
			IComponent component = endPoints[i].getComponent();

			if (component instanceof SStair || component instanceof SRamp)
				obstackles.add(component);
		}

		ArrayList<Point[]> bufferPolygons = getBufferPolygons(mergedSpace.getArea(), bufferSize, obstackles);
		// Uses a buffer 10 less negative than the vertex polygons, so with the default this is
		// -380 against -390, which gives a slightly larger area. Lines running along or touching
		// the vertex polygons are then not counted as crossings.
		ArrayList<Point[]> boundingPolygons = getBufferPolygons(mergedSpace.getArea(), bufferSize + 10.0, obstackles);

		double floorLevel = mergedSpace.getFloorLevel();

		//add corners edge connections
		createCornerEdgesAndVertices(bufferPolygons, floorLevel, endPoints, edges, vertices);

		//add door edge connections
		createDoorEdgesAndVertices(bufferPolygons, floorLevel, endPoints, edges, vertices);

		//add all concave vertices from buffer polygons
		createConcaveVertices(bufferPolygons, floorLevel, vertices);

		RouteGraph graph = new RouteGraph();

		//create connection between all pairs of the found verteces
		createVisibleEdges(vertices, boundingPolygons, edges);

		// The graph holds both the connector edges from the endpoints and the visibility edges.
		graph.addAllEdges(edges);

		return graph;
	}

	/**
	 * Creates and returns buffered polygons that represents area that routes can not cross.
	 * Also removes vertical obstacles from the area
	 *
	 * @param area          area to be resized
	 * @param buffer		to be used, positive values are extending and negative are contracting
	 * @param obstackles	to be removed from area
	 * @return              buffered polygons
	 */
	private static ArrayList<Point[]> getBufferPolygons(Area area, double buffer,
			ArrayList<IComponent> obstackles)
	{
		//first remove obstackles
		Area areaCopy = new Area(area);

		for (IComponent component : obstackles)
		{
			Point[] fp = LayoutPlugin.getFootprint(component);

			//remove colinear and too short segments
			fp = GeomUtils.filterPolyline(fp, 100.0);

			// Footprints left with fewer than three points after filtering cannot form an area and
			// are skipped.
			if (fp.length < 3)
				continue;

			Area obstackleArea = LayoutPlugin.polygonToArea(fp);
			areaCopy.subtract(obstackleArea);
		}

		// Resized after the subtraction, so the buffer is also applied around the removed
		// obstacles.
		LayoutPlugin.resizeArea(areaCopy, buffer, false);

		ArrayList<Point[]> polygons = new ArrayList<>();
		// The same list is passed for both outputs, so all resulting polygons end up together.
		LayoutPlugin.areaToPolygons(areaCopy, polygons, polygons);

		return polygons;
	}

	/**
	 * Adds all concave vertices of polygons and adds them to list
	 *
	 * @param polygons
	 * @param level
	 * @param vertices
	 */
	private static void createConcaveVertices(ArrayList<Point[]> polygons, double level,
			ArrayList<RoutePoint> vertices)
	{
		for (Point[] polygon : polygons)
		{
			for (int i = 0; i < polygon.length; i++)
			{
				int j = (i + 1) % polygon.length;
				int k = (i + 2) % polygon.length;

				// A left turn at j marks j as a vertex for the graph; other polygon points never
				// become graph nodes.
				if (GeomUtils2D.isLeftSide(polygon[i], polygon[j], polygon[k]))
				{
					RoutePoint p = new RoutePoint(polygon[j]);
					p.z = level;
					vertices.add(p);
				}
			}
		}
	}

	/**
	 * Adds corner edges to bufferPolygons and vertices to vertices list and edges to list
	 *
	 * @param bufferPolygons
	 * @param floorLevel
	 * @param endPoints
	 * @param edges
	 * @param vertices
	 */
	private void createCornerEdgesAndVertices(ArrayList<Point[]> bufferPolygons, double floorLevel,
			RouteEndPoint[] endPoints, ArrayList<RouteEdge> edges, ArrayList<RoutePoint> vertices)
	{
		for (RouteEndPoint corner : endPoints)
		{
			if (corner.getType() == RouteEndPoint.CORNER)
			{
				Point closest = null;

				int closestPolIndex = -1;
				int closestIndex = -1;
				double minDist = Double.MAX_VALUE;

				// Searches every edge of every polygon for the point closest to the endpoint; with
				// no polygons, minDist stays at MAX_VALUE and nothing is added.
				for (int p = 0; p < bufferPolygons.size(); p++)
				{
					Point[] polygon = bufferPolygons.get(p);

					for (int i = 0; i < polygon.length; i++)
					{
						Point result = new Point();

						Point p1 = polygon[i];
						Point p2 = polygon[ (i + 1) % polygon.length ];

						double dist = GeomUtils2D.pointSegmentDistanceSqr(p1, p2, corner, result);

						if (dist < minDist)
						{
							minDist = dist;
							closestIndex = i;
							closestPolIndex = p;

							closest = new Point(result);
						}
					}
				}

				//end points are added as vertices to polygon to ensure that they are in correct locations in visibility graph
				//new vertices should be added only if they belong to polygon
				if (closestIndex != -1)
				{
					Point[] polygon = bufferPolygons.get(closestPolIndex);
					Point p1 = polygon[closestIndex];
					Point p2 = polygon[ (closestIndex + 1) % polygon.length ];

					// The closest point is spliced into the polygon after closestIndex, unless it
					// already equals one of the segment's ends, so the outline passes through it.
					if (!p1.equals(closest) && !p2.equals(closest))
					{
						ArrayList<Point> list = new ArrayList<>(polygon.length + 1);
						Collections.addAll(list, polygon);
						list.add(closestIndex + 1, closest);

						bufferPolygons.set(closestPolIndex, list.toArray(new Point[list.size()]));
					}
				}

				//if the endpoint is on the polygon, add it "as is" as on vertices
				if (minDist == 0)
					vertices.add(corner);

				else if (minDist < Double.MAX_VALUE)
				{
					//else form segment from the corner points
					//to the closest polygon edge and add the new point as vertex

					RoutePoint end = new RoutePoint(closest.x, closest.y, floorLevel);
					RouteEdge edge = new RouteEdge(corner, end, 1);

					vertices.add(end);
					edges.add(edge);
				}
			}
		}
	}

	/**
	 * Adds door edges and vertices from endpoints to bufferpolygons and vertices and edges.
	 *
	 * @param polygons
	 * @param level
	 * @param endPoints
	 * @param edges
	 * @param vertices
	 */
	private void createDoorEdgesAndVertices(ArrayList<Point[]> polygons, double level, RouteEndPoint[] endPoints,
			ArrayList<RouteEdge> edges, ArrayList<RoutePoint> vertices)
	{
		//create door edges to bufferpolygons
		double scale = Math.abs(bufferSize) + DOOR_SEARH_EXTRA;

		Point intersection = new Point();
		Vector3d dir = new Vector3d();
		Point tmp1 = new Point();
		Point tmp2 = new Point();

		for (RouteEndPoint endPoint : endPoints)
		{
			// CORNER endpoints are handled in createCornerEdgesAndVertices.
			if (endPoint.getType() == RouteEndPoint.CORNER)
				continue;

			//find intersection with line through path end point
			dir.set(endPoint.getDirection());
			dir.normalize();
			dir.scale(scale);

			//two bounding points for possible connection
			tmp1.add(endPoint, dir);
			// tmp1 and tmp2 span 2 * scale through the endpoint along its direction.
			tmp2.sub(endPoint, dir);

			//intersection test
			boolean connectionFound = false;

			for (Point[] polygon : polygons)
			{
				// The first polygon in list order that the line crosses wins, not necessarily the
				// nearest.
				connectionFound = intersects(tmp1, tmp2, polygon, intersection);

				if (connectionFound)
					break;
			}

			//if there was no intersection found use
			//closest poiont in polygon edges
			if (!connectionFound)
			{
				double minDistSqr = Double.MAX_VALUE;

				for (Point[] polygon : polygons)
				{
					for (int i = 0; i < polygon.length; i++)
					{
						Point s0 = polygon[i];
						Point s1 = polygon[ (i + 1) % polygon.length ];

						double distSqr = GeomUtils2D.pointSegmentDistanceSqr(s0, s1, endPoint, tmp1);

						if (distSqr < minDistSqr)
						{
							minDistSqr = distSqr;
							connectionFound = true;
							intersection.set(tmp1);
						}
					}
				}
			}

			//create new edge
			if (connectionFound)
			{
				// The edge is added only when some polygon edge was found; with no polygons the
				// endpoint gets no connector.
				RoutePoint start = endPoint;
				RoutePoint end = new RoutePoint(intersection);
				end.z = level;

				RouteEdge edge = new RouteEdge(start, end, 1);

				vertices.add(end);
				edges.add(edge);
			}
		}
	}

	/**
	 * Tries to stretch lines from every vertex to all other vertices.
	 * If a line is found that is not crossing any edge, it is added
	 * as an edge to list
	 *
	 * @param vertices
	 * @param boundingPolygons  polygons that lines are not allowed to cross
	 * @param edges
	 */
	private static void createVisibleEdges(ArrayList<RoutePoint> vertices, ArrayList<Point[]> boundingPolygons,
			ArrayList<RouteEdge> edges)
	{
		int size = vertices.size();

		for (int i = 0; i < size; i++)
		{
			RoutePoint start = vertices.get(i);

			// Starting at i + 1 tests each pair once and skips self pairs; the cost is n² pair
			// tests times all polygon edges.
			for (int j = i + 1; j < size; j++)
			{
				RoutePoint end = vertices.get(j);

				if (!intersects(start, end, boundingPolygons))
				{
					RouteEdge edge = new RouteEdge(start, end, 1);
					edges.add(edge);
				}
			}
		}
	}

	/**
	 * Tests if line created of start and end points intersects with any of the given polygons
	 *
	 * @param start
	 * @param end
	 * @param boundingPolygons
	 * @return      true if intersection is found
	 */
	private static boolean intersects(Point start, Point end, ArrayList<Point[]> boundingPolygons)
	{
		for (Point[] polygon : boundingPolygons)
		{
			// Passing null selects the plain crossing test, with no intersection point.
			if (intersects(start, end, polygon, null))
				return true;
		}

		return false;
	}

	/**
	 * Test if line created from start and end points intersects with polygon's edge.
	 * If intersection point is needed, set non null
	 *
	 * @param start
	 * @param end
	 * @param polygon
	 * @param intersection
	 * @return			true if intersection was found
	 */
	public static boolean intersects(Point start, Point end, Point[] polygon, Point intersection)
	{
		// Returns on the first crossing edge in polygon order, so the intersection filled in is
		// not necessarily the one nearest start.
		for (int i = 0; i < polygon.length; i++)
		{
			int j = (i + 1) % polygon.length;

			if (intersection == null)
			{
				if (GeomUtils2D.linesIntersect(start, end, polygon[i], polygon[j]))
					return true;
			}

			else if (GeomUtils2D.segmentSegmentIntersection(start, end, polygon[i], polygon[j],
																intersection))
				return true;
		}

		return false;
	}
}
