/*
 * Reduces a triangle mesh toward a target triangle count by repeated edge collapse.
 * collapseTriangles runs the steps in order: indexify snaps corners to a 0.1 grid and merges equal
 * positions into shared Vertex objects, initCollapseCosts gives each vertex its cheapest
 * neighbour, and collapseVertices repeatedly takes the lowest-cost vertex from a TreeSet, merges
 * it onto that neighbour and reprices the neighbours. The remaining triangles are then flattened
 * into a point array of three corners each. vertexMap, TMP1, TMP2 and TMP_NEIGHBOURS are static
 * and shared by every call.
 */
package com.renlerex.sae.geometry;

import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dTriangleIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class LODFactory
{
    /**
     * Keyed by rounded position, so corners that round to the same grid point share one Vertex;
     * indexify clears it when done so the next call starts empty.
     */
    private static final HashMap<Point3f, Vertex> vertexMap = new HashMap<Point3f, Vertex>(5009);

    /**
     * If the mesh already has targetTriangles or fewer non-degenerate triangles, nothing collapses
     * and only the degenerate triangles are dropped.
     */
    public static Point3f[] collapseTriangles(javax.media.j3d.GeometryArray ga, int targetTriangles)
    {
        ArrayList<Vertex> vertexList = new ArrayList<Vertex>(1024);
        Triangle[] triangles = indexify(ga, vertexList);
        initCollapseCosts(vertexList);
        // The set is ordered by cost, so it is built only after the costs exist; changing a cost
        // while its vertex is in the set would break the ordering.
        TreeSet<Vertex> vertexSet = new TreeSet<Vertex>(vertexList);
        collapseVertices(vertexSet, countTriangles(triangles), targetTriangles);
        Point3f[] newPoints = createPointsFromTriangles(triangles);
        return newPoints;
    }

    private static void round(Point3f p)
    {
        // Snaps to the nearest tenth: 1.26 gives floor(13.1) = 13, so 1.3, and -1.26 gives
        // floor(-12.1) = -13, so -1.3.
        p.x = (long)Math.floor(p.x * 10 + 0.5f) * 0.1f;
        p.y = (long)Math.floor(p.y * 10 + 0.5f) * 0.1f;
        p.z = (long)Math.floor(p.z * 10 + 0.5f) * 0.1f;
    }

    private static Triangle[] indexify(javax.media.j3d.GeometryArray ga, ArrayList<Vertex> vertexList)
    {
        TriangleIterator iter = new Java3dTriangleIterator(ga, null);
        Triangle[] triangles = new Triangle[iter.size()];

        Point3f p0 = new Point3f();
        Point3f p1 = new Point3f();
        Point3f p2 = new Point3f();

        // i counts corners over all triangles and becomes a vertex's index when its position is
        // first seen, so every vertex gets a distinct index; j counts triangles.
        int i = 0;
        int j = 0;

        while (iter.hasNext())
        {
            iter.next(p0, p1, p2);
            round(p0);
            round(p1);
            round(p2);

            Vertex v0 = getMapped(p0, i++, vertexList);
            Vertex v1 = getMapped(p1, i++, vertexList);
            Vertex v2 = getMapped(p2, i++, vertexList);
            // If two corners rounded onto the same grid point, the triangle repeats a vertex and
            // its constructor marks it deleted without linking it.
            triangles[j++] = new Triangle(v0, v1, v2);

        }

        vertexMap.clear();
        return triangles;
    }

    /**
      * Returns an existing vertex at this position or a new vertex if no existing vertex is found.
      * @param p point to map to vertex
      * @param i the index of the vertex if a new vertex is created.
      * @param vertexList list where new vertices are added.
      * @return the vertex at this position.
      */
    private static Vertex getMapped(Point3f p, int i, ArrayList<Vertex> vertexList)
    {
        Vertex vertex = vertexMap.get(p);
        if (vertex == null)
        {
            // Copied because the caller reuses p0, p1 and p2 for every triangle; storing its
            // object would let the next iteration change a key already in the map.
            p = new Point3f(p);
            vertex = new Vertex(p, i);
            vertexMap.put(p, vertex);
            vertexList.add(vertex);
        }
        return vertex;
    }

    private static int countTriangles(Triangle[] triangles)
    {
        int nTriangles = 0;
        for (int i = 0; i < triangles.length; i++)
        {
            if (!triangles[i].isDeleted)
            {
                nTriangles++;
            }
        }
        return nTriangles;
    }

    private static Point3f[] createPointsFromTriangles(Triangle[] triangles)
    {
        // Positions are not copied, so a vertex shared by several triangles puts the same Point3f
        // object into the result several times.
        Point3f[] points = new Point3f[countTriangles(triangles) * 3];
        int j = 0;
        for (int i = 0; i < triangles.length; i++)
        {
            Triangle triangle = triangles[i];
            if (!triangle.isDeleted)
            {
                points[j++] = triangle.v0.position;
                points[j++] = triangle.v1.position;
                points[j++] = triangle.v2.position;
            }
        }
        return points;
    }

    private static void initCollapseCosts(ArrayList<Vertex> vertexList)
    {
        for (Vertex vertex : vertexList)
        {
            vertex.computeEdgeCostAtVertex();
        }
    }

    private static void collapseVertices(TreeSet<Vertex> vertexSet, int nTriangles, int targetTriangles)
    {
        // Stops at the target or when the set is empty; a vertex without a collapse target is only
        // removed.
        while (nTriangles > targetTriangles && vertexSet.size() > 0)
        {
            Vertex vertex = vertexSet.first();
            Vertex toCollapse = vertex.collapseVertex;
            if (toCollapse != null)
            {
                nTriangles -= vertex.collapse(vertexSet);
            }
            // After a collapse the vertex keeps its cost and index, so the set still finds it by
            // ordering.
            if (!vertexSet.remove(vertex))
            {
                System.out.println("Vertex is already removed");
            }
        }
    }

    private static float distance(Point3f p1, Point3f p2)
    {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        float dz = p1.z - p2.z;
        return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static class Triangle
    {
        private static final Vector3f TMP1 = new Vector3f();
        private static final Vector3f TMP2 = new Vector3f();
        private Vector3f normal;
        private Vertex v0;
        private Vertex v1;
        private Vertex v2;
        private boolean isDeleted = false;

        private Triangle(Vertex v0, Vertex v1, Vertex v2)
        {
            this.v0 = v0;
            this.v1 = v1;
            this.v2 = v2;

            // A degenerate triangle is not registered with its vertices and gets no normal, so it
            // never takes part in a collapse.
            if (v0 == v1 || v1 == v2 || v2 == v0)
            {
                isDeleted = true;
            }
            else
            {
                this.v0.addToTriangles(this);
                this.v1.addToTriangles(this);
                this.v2.addToTriangles(this);
                this.v0.setAsNeighbours(this.v1);
                this.v1.setAsNeighbours(this.v2);
                this.v2.setAsNeighbours(this.v0);
                normal = new Vector3f();
                calculateNormal();
            }
        }

        private void delete()
        {
            // removeFromTriangles also drops neighbour links that no other triangle of that vertex
            // still backs.
            v0.removeFromTriangles(this);
            v1.removeFromTriangles(this);
            v2.removeFromTriangles(this);
            v0 = null;
            v1 = null;
            v2 = null;
            normal = null;
            isDeleted = true;
        }

        private void calculateNormal()
        {
            TMP1.sub(v1.position, v0.position);
            TMP2.sub(v2.position, v0.position);
            normal.cross(TMP1, TMP2);
            normal.normalize();
        }

        private void replaceVertex(Vertex vOld, Vertex vNew)
        {
            // vOld is detached before its corner is swapped, so removeFromTriangles still sees
            // vOld as a corner, skips it, and checks only the other two corners for links to drop.
            vNew.addToTriangles(this);
            vOld.removeFromTriangles(this);
            if (vOld == v0)
            {
                v0 = vNew;
                vNew.setAsNeighbours(v1);
                vNew.setAsNeighbours(v2);
            }
            else if (vOld == v1)
            {
                v1 = vNew;
                vNew.setAsNeighbours(v0);
                vNew.setAsNeighbours(v2);
            }
            else if (vOld == v2)
            {
                v2 = vNew;
                vNew.setAsNeighbours(v0);
                vNew.setAsNeighbours(v1);
            }
            calculateNormal();
        }

        private boolean hasVertex(Vertex v)
        {
            return (v == v0 || v == v1 || v == v2);
        }

        public String toString()
        {
            return "(" + v0 + ", " + v1 + ", " + v2 + ")";
        }

        public boolean equals(Object obj)
        {
            return this == obj;
        }
    }

    /**
     * A merged mesh position with its triangles, adjacent vertices, and cheapest collapse target
     * and cost; neighbours becomes null once the vertex is deleted, which collapse uses to skip
     * it.
     */
    private static class Vertex implements Comparable<Vertex>
    {
        private int index;
        private ArrayList<Vertex> neighbours = new ArrayList<Vertex>(3);
        private ArrayList<Triangle> triangles = new ArrayList<Triangle>(3);
        private float cost;
        private Vertex collapseVertex = null;
        private Point3f position;

        private Vertex(Point3f position, int index)
        {
            this.position = position;
            this.index = index;
        }

        private void delete()
        {
            for (int i = neighbours.size() - 1; i >= 0; i--)
            {
                Vertex vertex = neighbours.get(i);
                vertex.neighbours.remove(this);
            }

            triangles.clear();
            neighbours.clear();
            neighbours = null;
            triangles = null;
            collapseVertex = null;
            position = null;
        }

        void removeIfNonNeighbor(Vertex vertex)
        {
            for (int i = triangles.size() - 1; i >= 0; i--)
            {
                Triangle triangle = triangles.get(i);
                if (triangle.hasVertex(vertex))
                {
                    return;
                }
            }
            neighbours.remove(vertex);
            vertex.neighbours.remove(this);
        }

        private void removeFromTriangles(Triangle triangle)
        {
            triangles.remove(triangle);
            if (this != triangle.v0)
            {
                removeIfNonNeighbor(triangle.v0);
            }
            if (this != triangle.v1)
            {
                removeIfNonNeighbor(triangle.v1);
            }
            if (this != triangle.v2)
            {
                removeIfNonNeighbor(triangle.v2);
            }
        }

        private void addToTriangles(Triangle triangle)
        {
            if (!triangles.contains(triangle))
            {
                triangles.add(triangle);
            }
        }

        private void setAsNeighbours(Vertex vertex)
        {
            if (!neighbours.contains(vertex))
            {
                neighbours.add(vertex);
            }
            if (!vertex.neighbours.contains(this))
            {
                vertex.neighbours.add(this);
            }
        }

        private boolean computeEdgeCostAtVertex()
        {
            if (neighbours.isEmpty())
            {
                collapseVertex = null;
                // A negative cost is below every edge cost, which is never negative, so vertices
                // without neighbours leave the set first.
                cost = -0.01f;
                return false;
            }
            else if (neighbours.size() > 6)
            {
                // Above six neighbours the curvature search is skipped: 8 neighbours give cost 8,
                // and the target is simply the first neighbour.
                cost = neighbours.size();
                collapseVertex = neighbours.get(0);
            }
            else
            {
                cost = Float.MAX_VALUE;
                collapseVertex = null;
                // The loop runs backward and only a strictly lower cost replaces the choice, so on
                // ties the neighbour latest in the list is kept.
                for (int i = neighbours.size() - 1; i >= 0; i--)
                {
                    Vertex vertex = neighbours.get(i);
                    float c = computeEdgeCollapseCost(vertex);
                    if (c < cost)
                    {
                        collapseVertex = vertex;
                        cost = c;
                    }
                }
            }
            return true;
        }

        /**
         * Edge length times curvature, where sides are the triangles on the edge; for each
         * triangle around this vertex mincurv is 1 - |dot| of its normal with the closest side
         * triangle, and curvature is the largest of these, between 0 and 1.
         */
        private float computeEdgeCollapseCost(Vertex other)
        {
            float edgelength = distance(position, other.position);
            if (edgelength == 0)
            {
                return 0;
            }
            ArrayList<Triangle> sides = new ArrayList<Triangle>(2);
            for (int i = triangles.size() - 1; i >= 0; i--)
            {
                Triangle triangle = triangles.get(i);
                if (triangle.hasVertex(other))
                {
                    sides.add(triangle);
                }
            }

            float curvature = 0;
            for (int i = triangles.size() - 1; i >= 0; i--)
            {
                Triangle triangle1 = triangles.get(i);

                // A triangle compared only with itself keeps 1, so a border edge of length 2 with
                // one side triangle costs 2; on a flat patch every dot is 1 and the cost is 0.
                float mincurv = 1;
                for (int j = sides.size() - 1; j >= 0; j--)
                {
                    Triangle triangle2 = sides.get(j);
                    if (triangle1 != triangle2)
                    {
                        float dot = triangle1.normal.dot(triangle2.normal);
                        mincurv = Math.min(mincurv, 1 - Math.abs(dot));
                    }
                }
                curvature = Math.max(curvature, mincurv);
            }

            return edgelength * curvature;
        }

        private static final ArrayList<Vertex> TMP_NEIGHBOURS = new ArrayList<Vertex>();

        private int collapse(TreeSet<Vertex> vertexSet)
        {
            int nTrianglesRemoved = 0;
            // Copied because delete() clears the list below; these are the vertices whose costs
            // must be recomputed.
            TMP_NEIGHBOURS.addAll(neighbours);
            // Triangles on the collapsed edge vanish; delete() and replaceVertex each remove a
            // triangle from this vertex's list, so both loops run backward to keep indices valid.
            for (int i = triangles.size() - 1; i >= 0; i--)
            {
                Triangle triangle = triangles.get(i);
                if (triangle.hasVertex(collapseVertex))
                {
                    triangle.delete();
                    nTrianglesRemoved++;
                }
            }

            for (int i = triangles.size() - 1; i >= 0; i--)
            {
                Triangle triangle = triangles.get(i);
                triangle.replaceVertex(this, collapseVertex);
            }

            delete();

            for (int i = TMP_NEIGHBOURS.size() - 1; i >= 0; i--)
            {
                Vertex vertex = TMP_NEIGHBOURS.get(i);
                // Removed before the cost changes and re-added after, because the TreeSet finds a
                // vertex by its cost.
                vertexSet.remove(vertex);
                if (vertex.neighbours != null)
                {
                    vertex.computeEdgeCostAtVertex();
                    vertexSet.add(vertex);
                }
            }

            TMP_NEIGHBOURS.clear();

            return nTrianglesRemoved;
        }

        public String toString()
        {
            return Integer.toString(index);
        }

        public int compareTo(Vertex other)
        {
            if (this == other)
            {
                return 0;
            }
            if (cost == other.cost)
            {
                // Equal costs fall back to the distinct index, so the TreeSet never takes two
                // vertices as one: costs 0.5 and 0.5 with indices 3 and 9 give -6.
                return this.index - other.index;
            }
            return (cost < other.cost) ? -1 : 1;
        }

        /**
         * Identity equality, as in Triangle, makes ArrayList contains and remove match only the
         * same object.
         */
        public boolean equals(Object obj)
        {
            return this == obj;
        }
    }
}
