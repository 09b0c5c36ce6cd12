package com.renlerex.saf.plugins.routeplugin.graph.routegenerators;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.MergedSpace;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RoutePoint;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import javax.vecmath.Vector3d;

/**
 * The default generator for creating routes between two or more points for a {@link MergedSpace merged space}.
 * <p>
 * Routes are created by generating a grid for the space, using end-points and the distances they should keep from
 * different objects, and calculating the shortest paths or routes between the starting points.
 */
public class DefaultRouteGenerator
    extends RouteGenerator
{
    /**
     * The priorities used for different types of edges.
     */
    private static final int DOOR_PRIORITY = 1;
    /**
     * These values are also compared with end-point types in createEndPointEdges.
     */
    private static final int CENTER_PRIORITY = 2;
    private static final int COLLINEAR_PRIORITY = 3;
    private static final int NORMAL_PRIORITY = 4;
    private static final int EDGE_PRIORITY = 5;

    /**
     * The length of the edges created from end points, center points and edge middle points.
     */
    private static final double EDGE_LENGTH = 100000.;

    private static final double COLINEAR_EDGE_OFFSET = 1000.;
    private static final double COLINEAR_EDGE_ANGLE = Math.toRadians( 5.);
    private static final double MAX_DOOR_DISTANCE = 1000.;

    private static final double MIN_EDGE_FOR_MIDDLE_NORMAL = 500.;
    private static final double MIN_EDGE_FOR_CENTER = 500.;

    /**
     * The minimum hole area (mm<sup>2</sup>) kept in the space area. Smaller holes are removed. Also the minimum
     * area of the shrunk polygons used for collinear edges.
     */
    private static final double MIN_HOLE_AREA_MM2 = 20000.;

    /**
     * Creates a default route generator.
     */
    public DefaultRouteGenerator()
    {
        super( "Default Route Generator" );
    }

    @Override
    protected void generateAllRoutes( MergedSpace mergedSpace, RouteEndPoint[] endPoints )
    {
        RouteGraph graph = createGraph( mergedSpace, endPoints );
        mapShortestRoutesToEdges( graph, endPoints );
    }

    /**
     * Creates shortest path routes between all pairs of the provided end-points.
     *
     * @param graph The generated route graph.
     * @param endPoints All end-points in an array.
     */
    private void mapShortestRoutesToEdges( RouteGraph graph,
                                           RouteEndPoint[] endPoints )
    {
        // With fewer than two end points, no route is added.
        if( endPoints.length == 2 )
        {
            RouteEdge[] edges = graph.findShortestPathBetween( endPoints[0], endPoints[1] );
            Route route = edges != null ? new Route( edges ) : null;
            addRoute( route, endPoints[0], endPoints[1] );
        }
        else if( endPoints.length > 2 )
        {
            HashSet<RouteEndPoint> endsSet = new HashSet<RouteEndPoint>( endPoints.length * 2 );
            for( int i=0; i<endPoints.length; i++ )
            {
                endsSet.add( endPoints[i] );
            }

            for( int i=0; i<endPoints.length; i++ )
            {
                // The current end point is removed before the query, so the set holds only the
                // later points. Each pair is searched once.
                endsSet.remove( endPoints[i] );

                HashMap<Object, RouteEdge[]> edgesMap = graph.findShortestPathsBetween( endPoints[i], endsSet );
                for( int j=i+1; j<endPoints.length; j++ )
                {
                    Route route = null;
                    if( edgesMap != null )
                    {
                        RouteEdge[] edges = edgesMap.get( endPoints[j] );
                        if( edges != null )
                        {
                            route = new Route( edges );
                        }
                    }
                    // addRoute is called for every pair, with a null route when no path was found.
                    addRoute( route, endPoints[i], endPoints[j] );
                }
            }
        }
    }

    /**
     * Returns an undirected grid for finding routes inside the given area from start to end. The returned edges
     * form the filled area, with edges going around the area and inside it in cross directions.
     * <p>
     * The algorithm creates the grid using the following steps:
     * <ul>
     * <li>Create area edges
     * <li>Create end-point edges
     * <li>Create collinear edges
     * <li>Create center edges
     * <li>Create normals from the middle of area edges
     * <li>Split edges that cross each other
     * </ul>
     *
     * @param mergedSpace The space in which routes are created.
     * @param endPoints The end points of the routes (starting and end points).
     * @return The generated grid or graph containing the filled area for route plotting, or <code>null</code>
     * when there are no end points.
     */
    public final RouteGraph createGraph(MergedSpace mergedSpace,
                                        RouteEndPoint[] endPoints )
    {
        // A null or empty end-point array yields no graph.
        if( endPoints == null || endPoints.length == 0 )
        {
            return null;
        }

        ArrayList<RouteEndPoint> cornerPoints = new ArrayList<RouteEndPoint>( endPoints.length * 2 );
        for( int i=0; i<endPoints.length; i++ )
        {
            // Corner end points replace any polygon vertex within 1 mm and get no end-point edges of
            // their own.
            if( endPoints[i].getType() == RouteEndPoint.CORNER )
            {
                cornerPoints.add( endPoints[i] );
            }
        }

        // java.awt.geom.Area copies the shape, so removing holes does not change the merged
        // space's area.
        Area spaceArea = new Area( mergedSpace.getArea() );
        LayoutPlugin.removeHoles( spaceArea, MIN_HOLE_AREA_MM2 );

        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        ArrayList<SplittedEdge> spaceEdges = new ArrayList<SplittedEdge>();
        // The same list receives both outputs, so every returned outline becomes space edges in
        // the same way.
        LayoutPlugin.areaToPolygons( spaceArea, polygons, polygons );

        for( int i=0; i<polygons.size(); i++ )
        {
            Point[] points = polygons.get( i );
            RoutePoint[] routePoints = new RoutePoint[points.length];
            for( int j=0; j<routePoints.length; j++ )
            {
                // The z of every vertex is set to the floor level, since edge geometry and
                // splitting work in 2D.
                points[j].z = mergedSpace.getFloorLevel();
                int cornerIndex = -1;
                for( int k=0; k<cornerPoints.size(); k++ )
                {
                    // The squared 2D distance must be below 1, i.e. the points must be closer than
                    // 1 mm. On a match the end point object itself becomes the graph vertex.
                    if( GeomUtils2D.lengthSquared( cornerPoints.get( k ), points[j] ) < 1. )
                    {
                        cornerIndex = k;
                        break;
                    }
                }

                if( cornerIndex != -1 )
                {
                    routePoints[j] = cornerPoints.get( cornerIndex );
                }
                else
                {
                    routePoints[j] = new RoutePoint( points[j] );
                }
            }
            createEdges( routePoints, EDGE_PRIORITY, spaceEdges );
        }

        ArrayList<SplittedEdge> endEdgesOut = new ArrayList<SplittedEdge>();
        ArrayList<SplittedEdge> newEdges = new ArrayList<SplittedEdge>();

        for( int i=0; i<endPoints.length; i++ )
        {
            if( endPoints[i].getType() != RouteEndPoint.CORNER )
            {
                createEndPointEdges( endPoints[i], spaceEdges, endEdgesOut, newEdges );
            }
        }

        createColinearEdges( spaceArea, mergedSpace.getFloorLevel(), newEdges );
        createCenterEdges( spaceEdges, newEdges );
        createMiddleNormals( spaceEdges, false, newEdges );

        // Splitting runs only after every edge exists; an edge added later would cross others
        // without shared vertices. endEdgesOut is left out of this pass.
        ArrayList<SplittedEdge> splittingEdges = new ArrayList<SplittedEdge>( spaceEdges.size() + newEdges.size() );
        splittingEdges.addAll( spaceEdges );
        splittingEdges.addAll( newEdges );
        splitEdges( splittingEdges );

        ArrayList<RouteEdge> allEdges = new ArrayList<RouteEdge>( 4 * spaceEdges.size() );
        for( SplittedEdge edge : spaceEdges )
        {
            // Space edges and outside end-point edges skip the area test and are kept whole. The
            // new edges are trimmed to the space.
            edge.getRouteEdges( allEdges, null );
        }
        for( SplittedEdge edge : endEdgesOut )
        {
            edge.getRouteEdges( allEdges, null );
        }
        for( SplittedEdge edge : newEdges )
        {
            edge.getRouteEdges( allEdges, spaceArea );
        }

        RouteGraph graph = new RouteGraph();
        graph.addAllEdges( allEdges );

        return graph;
    }

    /**
     * Creates a closed loop of edges between consecutive corner points, the last point connected back to the
     * first one.
     * <p>
     * The {@link SplittedEdge edges} are added directly to the provided collection.
     *
     * @param cornerPoints The corner points.
     * @param priority The priority for this edge set.
     * @param edges The collection for adding the created edges.
     */
    private final void createEdges( RoutePoint[] cornerPoints,
                                    int priority,
                                    Collection<SplittedEdge> edges )
    {
        // Fewer than two points give no edges.
        if( cornerPoints.length > 1 )
        {
            RoutePoint last = cornerPoints[0];
            for( int j=1; j<=cornerPoints.length; j++ )
            {
                // The modulo closes the loop. For example, four points give edges 0-1, 1-2, 2-3
                // and 3-0.
                RoutePoint current = cornerPoints[j%cornerPoints.length];
                edges.add( new SplittedEdge( last, current, priority ) );
                last = current;
            }
        }
    }

    /**
     * Creates edges along the outline of the area shrunk by a fixed offset, so that they run parallel to the
     * space edges inside the area. Shrunk polygons smaller than the minimum hole area are skipped.
     * <p>
     * The {@link SplittedEdge edges} are added directly to the provided collection.
     *
     * @param spaceArea The area for which the edges are created.
     * @param elevation The elevation to be used for the edges.
     * @param edges The collection for adding the created edges.
     */
    private final void createColinearEdges( Area spaceArea,
                                            double elevation,
                                            Collection<SplittedEdge> edges )
    {
        Area resizedSpaceArea = new Area( spaceArea );
        // The negative offset shrinks the area by 1000 mm. The shrunk outline runs parallel to the
        // walls at that distance.
        LayoutPlugin.resizeArea( resizedSpaceArea, -COLINEAR_EDGE_OFFSET );

        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        LayoutPlugin.areaToPolygons( resizedSpaceArea, polygons, polygons );

        for( int i=0; i<polygons.size(); i++ )
        {
            Point[] points = polygons.get( i );
            // Shrunk pieces of 20000 mm² or less are skipped, for example a 100 by 200 mm sliver.
            if( GeomUtils2D.polygonArea( points ) > MIN_HOLE_AREA_MM2 )
            {
                RoutePoint[] routePoints = new RoutePoint[points.length];
                for( int j=0; j<routePoints.length; j++ )
                {
                    points[j].z = elevation;
                    routePoints[j] = new RoutePoint( points[j] );
                }
                createEdges( routePoints, COLLINEAR_PRIORITY, edges );
            }
        }
    }

    /**
     * Create end point edges going forward and backward compared to the direction of the given end point, and
     * split them with the space edges.
     * <p>
     * For end points of types 2 and 3 the whole forward edge is added inside, if it crosses a space edge, otherwise
     * the whole backward edge. For other types the shorter part up to the first crossing is taken, if it is within
     * the maximum door distance; that part is added as an outside edge and the rest of the edge as an inside edge.
     *
     * @param endPoint The point for which the edges are created.
     * @param edges The list of all edges for the space's geometric structure.
     * @param resultEdgesOutside The edges that are not tested against the space area.
     * @param resultEdgesInside The edges that are kept only inside the space area.
     */
    private final void createEndPointEdges( RouteEndPoint endPoint,
                                            ArrayList<SplittedEdge> edges,
                                            Collection<SplittedEdge> resultEdgesOutside,
                                            Collection<SplittedEdge> resultEdgesInside )
    {
        // Both edges are EDGE_LENGTH long. They must reach past the space boundary to be split by
        // a space edge; a space wider than this leaves them without splits.
        Vector3d direction = new Vector3d( endPoint.getDirection() );
        direction.scale( EDGE_LENGTH );

        RoutePoint newPoint1 = new RoutePoint( endPoint );
        RoutePoint newPoint2 = new RoutePoint( endPoint );
        newPoint1.add( direction );
        newPoint2.sub( direction );

        SplittedEdge edge1 = new SplittedEdge( endPoint, newPoint1, DOOR_PRIORITY );
        SplittedEdge edge2 = new SplittedEdge( endPoint, newPoint2, DOOR_PRIORITY );

        // End-point edges are split only against space edges here. The first split then marks the
        // nearest boundary crossing in each direction.
        for( SplittedEdge spaceEdge : edges )
        {
            edge1.split( spaceEdge );
            edge2.split( spaceEdge );
        }

        SplittedEdge first1 = edge1.getFirstSplit();
        SplittedEdge first2 = edge2.getFirstSplit();
        // When neither direction crosses a space edge, no edge is added. The end point then has no
        // connection in the graph.
        if( first1 != null || first2 != null )
        {
            if( endPoint.getType() == CENTER_PRIORITY || endPoint.getType() == COLLINEAR_PRIORITY )
            {
                if( first1 != null )
                {
                    // The whole edge is added, together with the splits it already carries. Its
                    // parts outside the area are cut away later by the area test.
                    resultEdgesInside.add( edge1 );
                }
                else
                {
                    resultEdgesInside.add( edge2 );
                }
            }
            else
            {
                // Double.MAX_VALUE makes a side without a crossing lose the comparison and fail
                // the distance test.
                double length1 = first1 == null ? Double.MAX_VALUE : first1.lengthSquared;
                double length2 = first2 == null ? Double.MAX_VALUE : first2.lengthSquared;
                // Squared lengths are compared, so the limit is 1000 mm along the direction. On a
                // tie the forward side is used. If neither side is within the limit, nothing is
                // added.
                if( length1 <= length2 && length1 <= ( MAX_DOOR_DISTANCE * MAX_DOOR_DISTANCE ) )
                {
                    // The part from the end point to the boundary skips the area test, so it may
                    // start outside the space. The rest continues inside from the crossing point.
                    resultEdgesOutside.add( first1 );
                    resultEdgesInside.add( new SplittedEdge( first1.p1, edge1.p1, DOOR_PRIORITY ) );
                }
                else if( length2 <= ( MAX_DOOR_DISTANCE * MAX_DOOR_DISTANCE ) )
                {
                    resultEdgesOutside.add( first2 );
                    resultEdgesInside.add( new SplittedEdge( first2.p1, edge2.p1, DOOR_PRIORITY ) );
                }
            }
        }
    }

    /**
     * Create center edges between nearly parallel space edges that face each other. The new edges start from a
     * point halfway between the two space edges and go in both directions along the first edge.
     *
     * @param edges The space's edges to be used for creating the center points.
     * @param result The collection for adding the created edges.
     */
    private final void createCenterEdges( ArrayList<SplittedEdge> edges,
                                          Collection<SplittedEdge> result )
    {
        int nEdges = edges.size();
        Vector3d dirA = new Vector3d();
        Vector3d dirB = new Vector3d();
        Point projectPoint = new Point();

        double minEdge = MIN_EDGE_FOR_CENTER * MIN_EDGE_FOR_CENTER;
        for( int i=0; i<nEdges; i++ )
        {
            SplittedEdge edgeA = edges.get( i );
            if( edgeA.lengthSquared > minEdge )
            {
                // The edges built from the center point run along edgeA. dirA is scaled once per
                // edgeA and reused for every partner edge.
                dirA.scale( EDGE_LENGTH, edgeA.dir );

                for( int j=i+1; j<nEdges; j++ )
                {
                    SplittedEdge edgeB = edges.get( j );
                    // Each edge's start must lie on the right side of the other edge for the pair
                    // to be considered.
                    if( GeomUtils2D.isRightSide( edgeA.p0, edgeA.p1, edgeB.p0) &&
                        GeomUtils2D.isRightSide( edgeB.p0, edgeB.p1, edgeA.p0 ) )
                    {
                        dirB.set( edgeB.dir );

                        double angle = dirA.angle( dirB );
                        // The pair counts when the directions are within 5 degrees of each other,
                        // whether they point the same way or opposite ways.
                        if( angle <= COLINEAR_EDGE_ANGLE || angle >= Math.PI - COLINEAR_EDGE_ANGLE )
                        {
                            RoutePoint newA = null;
                            if( newA == null )
                            {
                                // The end points of A are projected onto B first, then those of B
                                // onto A. The first projection that lands on its segment gives the
                                // center point.
                                newA = getProjectedRoutePoint( edgeA.p0, edgeB.p0, edgeB.p1, projectPoint );
                            }
                            if( newA == null )
                            {
                                newA = getProjectedRoutePoint( edgeA.p1, edgeB.p0, edgeB.p1, projectPoint );
                            }
                            if( newA == null )
                            {
                                newA = getProjectedRoutePoint( edgeB.p0, edgeA.p0, edgeA.p1, projectPoint );
                            }
                            if( newA == null )
                            {
                                newA = getProjectedRoutePoint( edgeB.p1, edgeA.p0, edgeA.p1, projectPoint );
                            }

                            if( newA != null )
                            {
                                RoutePoint newB = new RoutePoint( newA );
                                RoutePoint newC = new RoutePoint( newA );
                                newB.sub( dirA );
                                newC.add( dirA );
                                // Both halves start at the same center point and reach EDGE_LENGTH
                                // each way. The area test later trims them.
                                result.add( new SplittedEdge( newA, newB, CENTER_PRIORITY ) );
                                result.add( new SplittedEdge( newA, newC, CENTER_PRIORITY ) );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the mid point between a point and its projection on a line segment. The returned point is null, if
     * the projection is not on the segment. The elevation of the point is inherited from the point being projected.
     *
     * @param p The point to be projected.
     * @param p1 Line's start point.
     * @param p2 Line's end point.
     * @param projectPoint A point for holding the result.
     * @return A route point located on the line between <code>p</code> and its projection or
     * <code>null</code> when the projection is outside the segment.
     */
    private final RoutePoint getProjectedRoutePoint( Point p,
                                                     Point p1,
                                                     Point p2,
                                                     Point projectPoint )
    {
        RoutePoint rp = null;
        double tau = GeomUtils2D.projectPointOnLine( p, p1, p2, projectPoint );
        // tau is the projection's ratio along p1 to p2. 0 and 1 are the ends of the segment and
        // are included.
        if( tau >= 0. && tau <= 1. )
        {
            rp = new RoutePoint( p );
            // The projected point takes p's elevation, so the midpoint keeps it too.
            projectPoint.z = p.z;
            rp.interpolate( projectPoint, 0.5 );
        }
        return rp;
    }

    /**
     * Create edges starting from the middle points of the given edges and going normal to them on the chosen
     * side. Only edges longer than the minimum length are used.
     * <p>
     * The {@link SplittedEdge edges} are added directly to the provided collection.
     *
     * @param edges The edges used to create the normals.
     * @param leftSide A flag for creating the normals on the left side of each edge. When it's set to
     *                 <code>false</code>, the normals are created on the right side of each edge.
     * @param result The collection for adding the created edges.
     */
    private final void createMiddleNormals( ArrayList<SplittedEdge> edges,
                                            boolean leftSide,
                                            ArrayList<SplittedEdge> result )
    {
        Vector3d dir = new Vector3d();
        double minLengthSqr = MIN_EDGE_FOR_MIDDLE_NORMAL * MIN_EDGE_FOR_MIDDLE_NORMAL;

        for( int i=0; i<edges.size(); i++ )
        {
            SplittedEdge edge = edges.get( i );
            // Squared lengths are compared, so only edges longer than 500 mm get a normal.
            if( edge.lengthSquared > minLengthSqr )
            {
                RoutePoint newA = new RoutePoint( edge.p0 );
                newA.interpolate( edge.p1, 0.5 );
                RoutePoint newB = new RoutePoint( newA );
                dir.scale( EDGE_LENGTH, edge.dir );

                if( leftSide )
                {
                    newB.x -= dir.y;
                    newB.y += dir.x;
                }
                else
                {
                    // (dy, -dx) is the direction turned 90 degrees clockwise. For example, dir
                    // (1,0) gives an end point 100000 below the midpoint. A normal that leaves the
                    // area at once fails the area test and adds nothing.
                    newB.x += dir.y;
                    newB.y -= dir.x;
                }
                result.add( new SplittedEdge( newA, newB, NORMAL_PRIORITY ) );
            }
        }
    }

    /**
     * Splits all pairs of edges that cross each other.
     *
     * @param edges The edges to be split.
     */
    private final void splitEdges( ArrayList<SplittedEdge> edges )
    {
        int nEdges = edges.size();
        for( int i=0; i<nEdges; i++ )
        {
            SplittedEdge edgeA = edges.get( i );
            for( int j=i+1; j<nEdges; j++ )
            {
                SplittedEdge edgeB = edges.get( j );
                edgeA.split( edgeB );
            }
        }
    }

    /**
     * One split point on an edge when creating graph edges.
     */
    private static class SplitPoint
        implements Comparable<SplitPoint>
    {
        /**
         * The ratio used to order the points.
         */
        private final double ratio;

        /**
         * The location where the edge is split by a splitting edge.
         */
        private final RoutePoint point;

        /**
         * Construct a split point.
         *
         * @param ratio The ratio for this point in relation to the splitted edge.
         * @param point The location of this split point.
         */
        private SplitPoint( double ratio,
                            RoutePoint point )
        {
            this.ratio = ratio;
            this.point = point;
        }

        /**
         * Returns <code>true</code> if the given object is a split point with the same ratio.
         */
        @Override
        public boolean equals( Object obj )
        {
            if( obj instanceof SplitPoint )
            {
                // Equality uses only the ratio, matching compareTo. The TreeSet therefore holds at
                // most one split per ratio.
                return this.ratio == ( (SplitPoint)obj ).ratio;
            }

            return super.equals( obj );
        }

        @Override
        public int compareTo( SplitPoint other )
        {
            return this.ratio == other.ratio ? 0 :
                   this.ratio < other.ratio ? -1 : 1;
        }
    }

    /**
     * An edge that has a set of split points. Edges are split when another edge goes through them.
     */
    private static final class SplittedEdge
    {
        private final int priority;
        private final double lengthSquared;
        private final RoutePoint p0;
        private final RoutePoint p1;
        private final Vector3d dir;

        private TreeSet<SplitPoint> splits = null;

        /**
         * Create a new graph edge.
         *
         * @param p0  The start point.
         * @param p1  The end point.
         * @param priority The priority of this edge.
         */
        private SplittedEdge( RoutePoint p0,
                              RoutePoint p1,
                              int priority )
        {
            this.p0 = p0;
            this.p1 = p1;
            this.priority = priority;
            // The squared length is measured in 2D, so z is ignored.
            lengthSquared = GeomUtils2D.lengthSquared( p0, p1 );

            dir = new Vector3d();
            dir.sub( p1, p0 );
            // The direction is a unit vector in 3D. A zero-length edge has no defined direction.
            dir.normalize();
        }

        /**
         * Split this edge and the splitting edge at their intersection point, unless the point is at an end
         * of an edge.
         *
         * @param splittingEdge The edge crossing this edge.
         */
        private void split( SplittedEdge splittingEdge )
        {
            Point a = p0;
            Point b = p1;
            Point c = splittingEdge.p0;
            Point d = splittingEdge.p1;

            // Up to sign, denom is the 2D cross product of the two edge directions. Near zero
            // means the edges are parallel or collinear, and such edges never split each other,
            // even when they overlap.
            double denom = a.x * (d.y - c.y) + b.x * (c.y - d.y) + d.x * (b.y - a.y) + c.x * (a.y - b.y);
            if (Math.abs(denom) < 0.001)
            {
                // Parallel, no split
                return;
            }

            // s is the crossing's ratio along this edge and t its ratio along the splitting edge.
            // For example, a=(0,0), b=(10,0), c=(5,-5), d=(5,5) gives denom -100, s 0.5 and t 0.5.
            // s must lie strictly within [0, 1], while t is allowed 0.001 of slack at either end.
            double num = a.x * (d.y - c.y) + c.x * (a.y - d.y) + d.x * (c.y - a.y);
            double s = num / denom;
            if (s < 0 || s > 1)
            {
                // No intersection with line segment
                return;
            }

            num = -(a.x * (c.y - b.y) + b.x * (a.y - c.y) + c.x * (b.y - a.y));
            double t = num / denom;
            if (t < -0.001 || t > 1.001)
            {
                // No intersection with line segment
                return;
            }

            /*
             * We intersect - now verify we can split.
             */
            RoutePoint point = new RoutePoint( p0 );
            point.interpolate( p1, s );
            // A crossing that lands on an end point is snapped to that end instead of being
            // recorded. This avoids zero-length sections, and the splitting edge then reuses the
            // end point object itself.
            if (s < 0 || point.epsilonEquals( p0 ))
            {
                point = p0;
            }
            else if (s > 1 || point.epsilonEquals( p1 ))
            {
                point = p1;
            }
            else
            {
                if( splits == null )
                {
                    splits = new TreeSet<SplitPoint>();
                }

                // The TreeSet keeps split points ordered by ratio from p0. A second split with the
                // same ratio counts as equal and is dropped, so the first point stored stays.
                splits.add( new SplitPoint( s, point ) );
            }

            if (point == null)
            {
                point = new RoutePoint( splittingEdge.p0 );
                point.interpolate( splittingEdge.p1, t );
            }

            // The other edge is snapped against its own ends in the same way. A crossing at the
            // end of one edge can still split the middle of the other edge.
            if (t < 0 || point.epsilonEquals( splittingEdge.p0 ))
            {
                point = splittingEdge.p0;
            }
            else if (t > 1 || point.epsilonEquals( splittingEdge.p1 ))
            {
                point = splittingEdge.p1;
            }
            else
            {
                if( splittingEdge.splits == null )
                {
                    splittingEdge.splits = new TreeSet<SplitPoint>();
                }

                splittingEdge.splits.add( new SplitPoint( t, point ) );
            }
        }

        /**
         * Returns the first (closest to the starting point) split of this edge.
         *
         * @return The first split for this edge, or <code>null</code> if the edge has no split points.
         */
        private SplittedEdge getFirstSplit()
        {
            // The split with the smallest ratio is the one nearest p0. The returned edge runs from
            // p0 to that point and carries no splits.
            SplittedEdge newEdge = null;
            if( splits != null && splits.size() > 0 )
            {
                SplitPoint splitPoint = splits.first();
                newEdge = new SplittedEdge( p0, splitPoint.point, priority );
            }

            return newEdge;
        }

        /**
         * Creates route edges for this splitted edge, one for each section between split points. Stops at the
         * first section that is outside the area.
         *
         * @param result The collection for adding the edges.
         * @param area An area object used for checking if the new edge section is inside the area.
         * Provide <code>null</code> to skip the area test.
         */
        private void getRouteEdges( Collection<RouteEdge> result, Area area )
        {
            Point tmp = area == null ? null : new Point();

            if( splits != null && splits.size() > 0 )
            {
                RoutePoint lastPoint = p0;
                RoutePoint currentPoint = null;

                // Sections are emitted in ratio order starting from p0. With an area given,
                // emission stops at the first section outside it, so only the part connected to
                // the start point survives.
                for( SplitPoint splitPoint : splits )
                {
                    currentPoint = splitPoint.point;
                    if( add( result, lastPoint, currentPoint, area, tmp ) == false )
                    {
                        return;
                    }
                    lastPoint = currentPoint;
                }

                add( result, lastPoint, p1, area, tmp );
            }
            else
            {
                add( result, p0, p1, area, tmp );
            }
        }

        /**
         * Adds a route edge to the collection if its middle point is inside the allowed area, when defined.
         *
         * @param result The collection for adding the new edge.
         * @param a Edge's start point.
         * @param b Edge's end point.
         * @param area The area for restricting the outer limit of routes. <code>null</code> for not disallowing
         * edges based on their location.
         * @param tmp A point used as temporary test location. May be <code>null</code> when <code>area</code>
         * is <code>null</code>.
         *
         * @return <code>true</code> when the edge was added and the next one can be handled.
         */
        private boolean add( Collection<RouteEdge> result, RoutePoint a, RoutePoint b, Area area, Point tmp )
        {
            if( area == null )
            {
                result.add( new RouteEdge( a, b, priority ) );
                return true;
            }

            // Only the midpoint of a section is tested against the area. A section whose midpoint
            // lies inside is kept even if parts of it leave the area.
            tmp.interpolate( a, b, 0.5 );
            if( area.contains( tmp.x, tmp.y ) )
            {
                result.add( new RouteEdge( a, b, priority ) );
                return true;
            }
            return false;
        }

    }
}
