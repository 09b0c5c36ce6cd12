package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.ui.GraphicsPanel2D;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.MetricRouteGenerator;

import java.awt.Color;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.EdgeFactory;
import org._3pq.jgrapht.UndirectedGraph;
import org._3pq.jgrapht.graph.AbstractBaseGraph;
import org._3pq.jgrapht.traverse.ClosestFirstIterator;

/**
 * Finds the end segments of a polygon: segments that lie in the broadest, linear section of a polygon. The algorithm
 * finds the longest linear path segment in a polygon, and searches for the closest boundary polygon segments to the
 * start and end of that path. Then, those segments are returned: one at the start of the path, and another at the end of
 * the path. Note that these segments appear at <em>the end of the path</em>, and so can be used to reconnect the start
 * and end vertices of the path.
 */
public class PolygonEndSegmentSearcher {

    /**
     * A vertex sequence plus its total length, which is used to pick the longest of the candidate
     * paths.
     */
    private class VisibilityPath implements Comparable<VisibilityPath> {

        private final Point[] path;

        private final double  weight;

        private VisibilityPath(Point[] pts) {
            this.path = pts;

            double w = 0;
            // The sum covers the open path only, with no leg from the last point back to the first.
            // For example, (0,0),(3,0),(3,4) gives 3+4=7.
            for (int i = 0; i < pts.length - 1; i++) {
                Point p1 = pts[i];
                Point p2 = pts[i + 1];
                w += p1.distance(p2);
            }
            this.weight = w;
        }

        @Override
        public int compareTo(VisibilityPath o) {
            double diff = weight - o.weight;
            // signum keeps the sign of small differences; casting the raw difference would turn
            // 0.4 into 0.
            return (int)Math.signum(diff);
        }
    }

    private class VisibilityGraph extends AbstractBaseGraph implements UndirectedGraph {

        private static final long serialVersionUID = 1L;

        public VisibilityGraph() {
            // No parallel edges, loops allowed. An edge equal to an existing one is not added
            // again.
            super(new VisibilityEdgeFactory(), false, true);
        }

        private final VisibilityPath findShortestPathToFurthestVertex(Object vertex, Collection<Point> visitedVertices) {
            if (!containsVertex(vertex)) {
                return null;
            }

            // The radius Double.MAX_VALUE means no limit. Vertices come nearest first, with
            // distance being the sum of edge lengths (see getWeight).
            ClosestFirstIterator iter = new ClosestFirstIterator(this, vertex, Double.MAX_VALUE);
            VisibilityPath result = null;
            while (iter.hasNext()) {
                Object v = iter.next();
                // Vertices already used as start points are skipped. If the last vertex reached is
                // one of them, the result stays null.
                if (visitedVertices.contains(v)) {
                    continue;
                }

                // The last vertex yielded is the furthest reachable from the start vertex.
                if (!iter.hasNext()) {
                    //v is the last vertex to iterate to
                    VisibilityPath p = createPath(iter, v);
                    result = p;
                    break;
                }
            }
            return result;
        }

        private final VisibilityPath findShortestPathBetween(Object vertex, Object vertex2) {
            if (!containsVertex(vertex) || !containsVertex(vertex2)) {
                return null;
            }

            ClosestFirstIterator iter = new ClosestFirstIterator(this, vertex, Double.MAX_VALUE);
            VisibilityPath result = null;
            while (iter.hasNext()) {
                Object v = iter.next();
                if (v.equals(vertex2)) {
                    // The iteration stops at vertex2; the result is null if vertex2 cannot be
                    // reached.
                    result = createPath(iter, vertex2);
                    break;
                }
            }
            return result;
        }

        /**
         * Builds the path from the iterator's start vertex to the given end vertex using the spanning tree edges.
         */
        protected VisibilityPath createPath(ClosestFirstIterator iter, Object endVertex) {
            ArrayList<Point> path = new ArrayList<>();

            while (true) {
                // The start vertex has no spanning-tree edge, so the walk back ends there.
                VisibilityEdge edge = (VisibilityEdge)iter.getSpanningTreeEdge(endVertex);
                if (edge == null) {
                    break;
                }
                path.add((Point)endVertex);
                endVertex = edge.oppositeVertex(endVertex);
            }
            path.add((Point)endVertex);

            // The list was built from the end back to the start; reversing it puts the start
            // vertex at index 0.
            Point[] pts = new Point[path.size()];
            for (int i = 0; i < pts.length; i++) {
                pts[i] = path.get(pts.length - 1 - i);
            }
            VisibilityPath vPath = new VisibilityPath(pts);
            return vPath;
        }
    }

    private class VisibilityEdgeFactory implements EdgeFactory {

        public Edge createEdge(Object source, Object target) {
            if (!(source instanceof Point) || !(target instanceof Point)) {
                // Non-Point vertices give an edge with null ends.
                source = target = null;
            }
            return new VisibilityEdge((Point)source, (Point)target);
        }
    }

    private class VisibilityEdge implements Edge, Cloneable {

        /**
         * Source vertex of the edge.
         */
        private Point source;

        /**
         * Target vertex of the edge.
         */
        private Point target;

        private boolean isBoundary = false;

        private VisibilityEdge(Point source, Point target) {
            this.source = source;
            this.target = target;
        }

        private VisibilityEdge(Point source, Point target, boolean isBoundary) {
            this.source = source;
            this.target = target;
            this.isBoundary = isBoundary;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof VisibilityEdge) {
                VisibilityEdge ve = (VisibilityEdge)obj;
                // Undirected: A->B equals B->A.
                return ve.containsVertex(source) && ve.containsVertex(target);
            } else {
                return false;
            }
        }

        /**
         * Does this edge contain the given vertex?
         * 
         * @param v vertex to test.
         * @return true if <code>v</code> is the source or the target of this edge.
         */
        public boolean containsVertex(Object v) {
            return source.equals(v) || target.equals(v);
        }

        /**
         * @return the source node.
         */
        public Object getSource() {
            return source;
        }

        /**
         * @return the target node.
         */
        public Object getTarget() {
            return target;
        }

        /**
         * @return the weight of this edge.
         */
        public double getWeight() {
            // The plain length, so that sums along a path give the geometric path length.
            return source.distance(target);
        }

        public Object oppositeVertex(Object v) {
            if (v.equals(source)) {
                return target;
            } else if (v.equals(target)) {
                return source;
            } else {
                throw new IllegalArgumentException("no such vertex: " + v.getClass().getSimpleName() + " "
                        + v);
            }
        }

        /**
         * @return a clone of this edge. The clone is a shallow copy, e.g. source and target are not cloned.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(); // this should never happen since
                                           // we are cloneable
            }
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return source.toString() + " -> " + target.toString() + " " + (isBoundary ? 'b' : 'i');
        }

        @Override
        public void setWeight(double weight) {
        }
    }

    /**
     * Visibility graph of the polygon.
     */
    private VisibilityGraph graph;

    /**
     * Vertices of the polygon.
     */
    private Point[]         polygon;

    /**
     * If true, the graph and found paths are visualized.
     */
    private boolean         visualize = false;

    public PolygonEndSegmentSearcher(Point[] shape) {
        this.polygon = shape;
    }

    public void setVisualize(boolean visualize) {
        this.visualize = visualize;
    }

    /**
     * Finds the end segments of the polygon. The end segments are the segments closest to the end and start of
     * the longest, linear path present in the polygon.
     * 
     * @return Start and end segments for the polygons longest, linear path, or null for convex polygons or when no
     *         path is found.
     */
    public Point[][] getEndSegments() {
        // A convex polygon gives null.
        if (GeomUtils.isConvex(polygon)) {
            return null;
        }

        // n^3 performance
        createVisibilityGraph();

        // path here lies in the broadest part
        VisibilityPath path = findLongestPath();
        if (path == null) {
            return null;
        }

        // The path needs at least two points, because getEndSegments reads index 1 and length-2.
        Point[][] endSegments = getEndSegments(path.path);

        if (visualize) {
            visualize(path, endSegments);
        }
        return endSegments;
    }

    /**
     * Compute vertices for segments for the longest path.
     * 
     * @param edges the vertices of the longest path
     * @return the start segment and the end segment
     */
    private Point[][] getEndSegments(final Point[] edges) {
        // Take the segment near the start. Take the boundary segment near the start and return it
        Point start = edges[0];
        Point start1 = edges[1];
        VisibilityEdge startEdge = getStartEdge(start, start1);

        // Compute the segment near the end. Take the boundary segment near the end and return it
        Point end = edges[edges.length - 1];
        Point end1 = edges[edges.length - 2];
        // The end is treated like a start, walking from the last point back toward the one before
        // it.
        VisibilityEdge endEdge = getStartEdge(end, end1);

        return new Point[][] { { startEdge.source, startEdge.target },
                { endEdge.source, endEdge.target } };
    }

    /**
     * Compute the shortest path from start to end along the boundary of the polygon of the graph.
     * 
     * @param start the first vertex of the path
     * @param end the last vertex of the path
     * @return A shortest path along the boundary of the polygon, starting at start and ending at end.
     */
    Point[] getShortestPathAlongBoundary(final Point start, final Point end) {
        // Construct a new graph that *only* contains boundary polygon edges, and find a shortest path.
        VisibilityGraph graph = new VisibilityGraph();

        // Add all vertices to this graph
        for (Point p1 : polygon) {
            graph.addVertex(p1);
        }

        // Add all polygon edges to this graph
        for (int i = 0; i < polygon.length; i++) {
            Point p1 = polygon[i];
            Point next = polygon[(i + 1) % polygon.length];
            graph.addEdge(new VisibilityEdge(p1, next, true));
        }

        // Find path from start to end!
        VisibilityPath path = graph.findShortestPathBetween(start, end);
        return path.path;
    }

    /**
     * Gets the edge at the given point that lies on the boundary path from start to start1.
     * 
     * @param start The splitter point.
     * @param start1 The second point in the path that starts from start.
     * @return The matching edge of the visibility graph at start, or null if there is none.
     */
    private VisibilityEdge getStartEdge(final Point start, final Point start1) {

        // path[0] is start, and later points never repeat it. Only the first boundary segment can
        // equal an edge at start, so this returns the boundary edge leaving start toward start1.
        Point[] path = getShortestPathAlongBoundary(start, start1);
        List<VisibilityEdge> startEdges = graph.edgesOf(start);

        for (int i = 0; i < path.length - 1; i++) {
            Point p1 = path[i];
            Point p2 = path[i + 1];

            VisibilityEdge testEdge = new VisibilityEdge(p1, p2);

            for (VisibilityEdge ve : startEdges) {
                if (ve.equals(testEdge)) {
                    return ve;
                }
            }
        }

        return null;
    }

    /**
     * Visualize the visibility graph, the found path, and the returned end segments.
     * 
     * @param path The path that was found.
     * @param endSegments End segments found for the path.
     */
    private void visualize(VisibilityPath path, Point[][] endSegments) {
        // Draw the graph
        GraphicsPanel2D gp = new GraphicsPanel2D("test");
        Collection<VisibilityEdge> edges = graph.edgeSet();
        for (VisibilityEdge edge : edges) {
            gp.addLine(edge.source, edge.target, edge.isBoundary ? Color.BLACK : Color.GREEN, 1.0);
        }

        // Draw the path
        Point points[] = path.path;
        // i stops at length-2, so the path is drawn open and the modulo never wraps.
        for (int i = 0; i < points.length - 1; i++) {
            Point p1 = points[i];
            Point p2 = points[(i + 1) % points.length];
            gp.addLine(p1, p2, Color.RED, 2.0);
        }

        // Draw the end segments
        for (Point[] segment : endSegments) {
            gp.addLine(segment[0], segment[1], Color.BLUE, 2.0);
        }
    }

    /**
     * Find the path in the graph going from the start to the end. This path is called the "longest" because the start
     * and end can be connected by a straight line that can be no longer than the length of the path. So, the path is
     * linear.
     * 
     * @return Part of the polygon in the broadest, linear part of the polygon.
     */
    private VisibilityPath findLongestPath() {

        // Pick the longest of the shortest paths to the furthest vertex from each polygon vertex.
        // Do not take already visited vertices into account
        VisibilityPath result = null;
        // A vertex joins visited only after its own search, so later starts skip it as a target
        // and each pair is weighed from one side only.
        HashSet<Point> visited = new HashSet<>(polygon.length);
        for (Point p : polygon) {
            VisibilityPath shortestPath = graph.findShortestPathToFurthestVertex(p, visited);
            visited.add(p);
            // A strictly greater weight is needed, so on ties the earlier path wins.
            if (shortestPath != null && (result == null || result.weight < shortestPath.weight)) {
                result = shortestPath;
            }
        }

        return result;
    }

    /**
     * Creates a visibility graph from the shape. The graph connects all vertices in the shape, if the vertices can see
     * each other. That is, no line connecting two vertices may cross the shape, except in the vertices itself.
     */
    private void createVisibilityGraph() {

        // Rebuilt on every call. getShortestPath and getStartEdge read this field, so it must run
        // first.
        graph = new VisibilityGraph();

        Area area = LayoutPlugin.polygonToArea(polygon);

        // Grow the area slightly, as to compensate for floating point problems
        LayoutPlugin.resizeArea(area, 1);
        Collection<Point[]> polygons = new ArrayList<>();
        LayoutPlugin.areaToPolygons(area, polygons, null);

        for (Point p1 : polygon) {
            graph.addVertex(p1);
        }

        // This algorithm is n^3, that is, this is where the performance core of the algorithm lies.
        for (int i = 0; i < polygon.length; i++) {
            Point p1 = polygon[i];
            Point next = polygon[(i + 1) % polygon.length];
            // The boundary edge is added before the interior test. Since equal edges are not added
            // twice, the later interior edge for the same pair is dropped and the boundary flag is
            // kept.
            graph.addEdge(new VisibilityEdge(p1, next, true));
            // j < i tests each unordered pair of vertices once.
            for (int j = 0; j < i; j++) {
                Point p2 = polygon[j];
                boolean intersects = false;
                for (Point[] p : polygons) {
                    if (MetricRouteGenerator.intersects(p1, p2, p, null)) {
                        intersects = true;
                        break;
                    }
                }
                if (!intersects) {
                    // Interior edges keep isBoundary false, which the visualization draws in
                    // green.
                    graph.addEdge(new VisibilityEdge(p1, p2));
                }
            }
        }
    }

    /**
     * Find the shortest path from p1 to p2, where the returned path goes along edges in the visibility graph.
     * 
     * @param p1 the first vertex of the path
     * @param p2 the last vertex of the path
     * @return the vertices of the path
     */
    Point[] getShortestPath(Point p1, Point p2) {
        // Both points must be vertices connected in the graph built by createVisibilityGraph.
        VisibilityPath path = graph.findShortestPathBetween(p1, p2);
        return path.path;
    }
}
