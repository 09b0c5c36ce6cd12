package com.renlerex.sae.geometry;

import com.renlerex.geometry.vectorcalculus.Vec3;
import com.renlerex.sae.geometry.bintree.Bintree;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Static 2-D and 3-D geometry helpers: bounding boxes, distances, projections, intersections,
 * polygons, circles and the distances between triangle meshes. Lengths are in millimetres.
 */
public class GeomUtils
{
    /**
     * Length tolerance for treating points as equal.
     */
    public static final double epsilon = 0.001;

    public static final Vector3d Z_VEC = new Vector3d(0, 0, 1);

    private static final double TINY = 1e-12;
    private static final double SECTION_TOLERANCE = 1e-6;
    private static final double LIFT_TOLERANCE = 1.0;
    private static final double CIRCLE_CHORD_ERROR = 4.0;
    private static final int MIN_CIRCLE_POINTS = 8;
    private static final double CIRCLE_TOLERANCE = 0.02;

    /**
     * Which of the two measured geometries lies above the other; None when they do not overlap in
     * plan.
     */
    public enum VerticalDistanceOrder
    {
        FirstAbove, SecondAbove, None
    }

    /**
     * Result of a vertical distance search: the two vertically aligned points, their distance and
     * which geometry is above.
     */
    public static final class VerticalDistanceInfo
    {
        private final Point p1 = new Point();
        private final Point p2 = new Point();
        private double absDist = Double.MAX_VALUE;
        private VerticalDistanceOrder order = VerticalDistanceOrder.None;

        public Point getP1()
        {
            return p1;
        }

        public Point getP2()
        {
            return p2;
        }

        public double getAbsDist()
        {
            return absDist;
        }

        public VerticalDistanceOrder getOrder()
        {
            return order;
        }
    }

    private GeomUtils()
    {
    }

    // ---------------------------------------------------------------- vectors and planes

    public static double dot(Tuple3d a, Tuple3d b)
    {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    /**
     * Dot product of v with the vector from b to a.
     */
    public static double dot(Tuple3d v, Tuple3d a, Tuple3d b)
    {
        return v.x * (a.x - b.x) + v.y * (a.y - b.y) + v.z * (a.z - b.z);
    }

    public static void normalize(Tuple3d t)
    {
        double length = Math.sqrt(dot(t, t));
        t.scale(1.0 / length);
    }

    /**
     * Normalizes v unless it is (nearly) zero; a zero vector is left as it is.
     *
     * @return false for a zero vector
     */
    public static boolean safeNormalize(Tuple3d v)
    {
        double length = Math.sqrt(dot(v, v));
        if (!(length > TINY))
        {
            return false;
        }
        v.scale(1.0 / length);
        return true;
    }

    /**
     * Sets n to (p1 - p0) x (p2 - p0), whose length is twice the triangle area.
     */
    public static void triangleCrossProduct(Tuple3d p0, Tuple3d p1, Tuple3d p2, Vector3d n)
    {
        n.x = (p1.y - p0.y) * (p2.z - p0.z) - (p1.z - p0.z) * (p2.y - p0.y);
        n.y = (p1.z - p0.z) * (p2.x - p0.x) - (p1.x - p0.x) * (p2.z - p0.z);
        n.z = (p1.x - p0.x) * (p2.y - p0.y) - (p1.y - p0.y) * (p2.x - p0.x);
    }

    public static void triangleCrossProduct(Tuple3f p0, Tuple3f p1, Tuple3f p2, Vector3f n)
    {
        n.x = (p1.y - p0.y) * (p2.z - p0.z) - (p1.z - p0.z) * (p2.y - p0.y);
        n.y = (p1.z - p0.z) * (p2.x - p0.x) - (p1.x - p0.x) * (p2.z - p0.z);
        n.z = (p1.x - p0.x) * (p2.y - p0.y) - (p1.y - p0.y) * (p2.x - p0.x);
    }

    /**
     * Newell normal of a planar polygon (closed or not), oriented by its winding.
     *
     * @return false when the polygon has no area
     */
    public static boolean polygonNormal(Tuple3d[] polygon, boolean normalize, Vector3d normal)
    {
        normal.set(0, 0, 0);
        for (int i = 0; i < polygon.length; i++)
        {
            Tuple3d a = polygon[i];
            Tuple3d b = polygon[(i + 1) % polygon.length];
            normal.x += (a.y - b.y) * (a.z + b.z);
            normal.y += (a.z - b.z) * (a.x + b.x);
            normal.z += (a.x - b.x) * (a.y + b.y);
        }
        if (!(normal.lengthSquared() > TINY))
        {
            return false;
        }
        if (normalize)
        {
            normal.normalize();
        }
        return true;
    }

    public static boolean polygonNormal(Tuple3f[] polygon, boolean normalize, Vector3f normal)
    {
        Point3d[] points = new Point3d[polygon.length];
        for (int i = 0; i < polygon.length; i++)
        {
            points[i] = new Point3d(polygon[i]);
        }
        Vector3d n = new Vector3d();
        boolean valid = polygonNormal(points, normalize, n);
        normal.set(n);
        return valid;
    }

    /**
     * Signed distance of p from the plane, in units of the normal length.
     */
    public static double pointPlaneDistanceSigned(Tuple3d p, Tuple3d planePoint, Vector3d normal)
    {
        return dot(normal, p, planePoint);
    }

    public static double pointPlaneDistance(Tuple3d p, Tuple3d planePoint, Vector3d normal)
    {
        return Math.abs(pointPlaneDistanceSigned(p, planePoint, normal));
    }

    /**
     * True when p lies higher than the plane straight below or above it. A vertical plane has no
     * above.
     */
    public static boolean pointIsAbovePlane(Tuple3d p, Tuple3d planePoint, Vector3d normal)
    {
        return normal.z != 0 && pointPlaneDistanceSigned(p, planePoint, normal) / normal.z > 0;
    }

    /**
     * How far p has to move along dir to reach the plane: p + result * dir lies on it. A direction
     * parallel to the plane gives 0.
     */
    public static double pointPlaneProjectedDistanceSigned(Tuple3d p, Vector3d dir, Tuple3d planePoint,
            Vector3d normal)
    {
        double denominator = normal.dot(dir);
        return denominator == 0 ? 0 : dot(normal, planePoint, p) / denominator;
    }

    public static float pointPlaneProjectedDistanceSigned(Tuple3f p, Vector3f dir, Tuple3f planePoint,
            Vector3f normal)
    {
        return (float) pointPlaneProjectedDistanceSigned(new Point3d(p), new Vector3d(dir), new Point3d(planePoint),
                new Vector3d(normal));
    }

    /**
     * Intersection of the segment a-b with the plane, or null when the segment does not reach it
     * or lies parallel to it.
     */
    public static Point linePlaneIntersect3d(Tuple3d planePoint, Vector3d normal, Tuple3d a, Tuple3d b)
    {
        double da = pointPlaneDistanceSigned(a, planePoint, normal);
        double db = pointPlaneDistanceSigned(b, planePoint, normal);
        if (da == db || (da > 0 && db > 0) || (da < 0 && db < 0))
        {
            return null;
        }
        Point result = new Point();
        result.interpolate(a, b, da / (da - db));
        return result;
    }

    /**
     * Intersection of the ray from origin along dir with the plane, or null when the ray is
     * parallel to the plane or points away from it.
     */
    public static Point linePlaneIntersect3d(Tuple3d planePoint, Vector3d normal, Tuple3d origin, Vector3d dir)
    {
        double denominator = normal.dot(dir);
        if (Math.abs(denominator) < TINY)
        {
            return null;
        }
        double t = dot(normal, planePoint, origin) / denominator;
        if (t < 0)
        {
            return null;
        }
        Point result = new Point(origin);
        result.scaleAdd(t, dir, result);
        return result;
    }

    /**
     * Orthonormal frame whose z axis runs along dir and whose origin is at origin.
     */
    public static Matrix4d getOrthonormalCoordinates(Vector3d dir, Tuple3d origin)
    {
        Vector3d z = new Vector3d(dir);
        z.normalize();
        Vector3d x = new Vector3d();
        x.cross(Math.abs(z.z) < 0.9 ? Z_VEC : new Vector3d(1, 0, 0), z);
        x.normalize();
        Vector3d y = new Vector3d();
        y.cross(z, x);
        return new Matrix4d(x.x, y.x, z.x, origin.x, x.y, y.y, z.y, origin.y, x.z, y.z, z.z, origin.z, 0, 0, 0, 1);
    }

    // ---------------------------------------------------------------- points and lines

    public static double distance(Tuple3d a, Tuple3d b)
    {
        return Math.sqrt(distanceSquared(a, b));
    }

    /**
     * Plan distance between the segments a1-a2 and b1-b2.
     */
    public static double distance(Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2)
    {
        return GeomUtils2D.segmentSegmentDistance(a1, a2, b1, b2);
    }

    public static double distanceSquared2d(Tuple3d a, Tuple3d b)
    {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    private static double distanceSquared(Tuple3d a, Tuple3d b)
    {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        double dz = a.z - b.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Plan distance of p from the infinite line through a and b.
     */
    public static double linePointDistance(Tuple3d a, Tuple3d b, Tuple3d p)
    {
        return GeomUtils2D.pointLineDistance(a, b, p);
    }

    /**
     * Sets result to the projection of p on the line a-b, or with infinite false on the segment.
     *
     * @return the line parameter of the result, 0 at a and 1 at b
     */
    public static double projectPointOnLine(Tuple3d p, Tuple3d a, Tuple3d b, Tuple3d result, boolean infinite)
    {
        double lengthSquared = distanceSquared(a, b);
        double t = lengthSquared > 0 ? ((p.x - a.x) * (b.x - a.x) + (p.y - a.y) * (b.y - a.y) + (p.z - a.z)
                * (b.z - a.z)) / lengthSquared : 0;
        if (!infinite)
        {
            t = Math.max(0, Math.min(1, t));
        }
        result.interpolate(a, b, t);
        return t;
    }

    /**
     * True when p projects on the segment a-b, within epsilon of its ends.
     */
    public static boolean isPointBetweenPoints(Tuple3d a, Tuple3d b, Tuple3d p)
    {
        double length = distance(a, b);
        if (length <= epsilon)
        {
            return distance(a, p) <= epsilon;
        }
        double along = dot(new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z), p, a) / length;
        return along >= -epsilon && along <= length + epsilon;
    }

    /**
     * Plan intersection of the line start + t * dir with the line through b1 and b2, or null for
     * parallel lines.
     */
    public static Vector3d intersect2d(Tuple3d start, Vector3d dir, Tuple3d b1, Tuple3d b2)
    {
        double ex = b2.x - b1.x;
        double ey = b2.y - b1.y;
        double denominator = dir.x * ey - dir.y * ex;
        if (Math.abs(denominator) < TINY)
        {
            return null;
        }
        double t = ((b1.x - start.x) * ey - (b1.y - start.y) * ex) / denominator;
        Vector3d result = new Vector3d(start);
        result.scaleAdd(t, dir, result);
        return result;
    }

    /**
     * Closest points of the infinite lines p1-p2 and p3-p4, or null for parallel lines.
     */
    public static Point[] lineLineIntersect(Tuple3d p1, Tuple3d p2, Tuple3d p3, Tuple3d p4)
    {
        Vector3d d1 = new Vector3d(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
        Vector3d d2 = new Vector3d(p4.x - p3.x, p4.y - p3.y, p4.z - p3.z);
        Vector3d r = new Vector3d(p1.x - p3.x, p1.y - p3.y, p1.z - p3.z);
        double a = d1.dot(d1), b = d1.dot(d2), e = d2.dot(d2);
        double denominator = a * e - b * b;
        if (Math.abs(denominator) <= TINY * a * e || a == 0 || e == 0)
        {
            return null;
        }
        double c = d1.dot(r), f = d2.dot(r);
        double s = (b * f - c * e) / denominator;
        double t = (a * f - b * c) / denominator;
        Point pa = new Point(p1);
        pa.scaleAdd(s, d1, pa);
        Point pb = new Point(p3);
        pb.scaleAdd(t, d2, pb);
        return new Point[] { pa, pb };
    }

    /**
     * Point where the segments a1-a2 and b1-b2 meet within epsilon, or null.
     */
    public static Point segmentSegmentIntersection(Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2)
    {
        Point pa = new Point();
        Point pb = new Point();
        return closestSegmentSegment(a1, a2, b1, b2, pa, pb) <= epsilon * epsilon ? pa : null;
    }

    /**
     * Plan intersection of the segments a-b and c-d.
     *
     * @return 'n' none, 'i' proper crossing, 'v' at an end point, 'e' collinear overlap
     */
    public static char segmentSegmentIntersection2d(Tuple3d a, Tuple3d b, Tuple3d c, Tuple3d d, Tuple3d result)
    {
        double rx = b.x - a.x, ry = b.y - a.y, sx = d.x - c.x, sy = d.y - c.y;
        double denominator = rx * sy - ry * sx;
        double qx = c.x - a.x, qy = c.y - a.y;
        if (Math.abs(denominator) < TINY)
        {
            if (Math.abs(qx * ry - qy * rx) > TINY || GeomUtils2D.segmentSegmentDistance(a, b, c, d) > TINY)
            {
                return 'n';
            }
            result.set(isPointBetweenPoints(a, b, c) ? c : isPointBetweenPoints(a, b, d) ? d : a);
            return 'e';
        }
        double t = (qx * sy - qy * sx) / denominator;
        double u = (qx * ry - qy * rx) / denominator;
        if (t < 0 || t > 1 || u < 0 || u > 1)
        {
            return 'n';
        }
        result.set(a.x + t * rx, a.y + t * ry, a.z + t * (b.z - a.z));
        return (t == 0 || t == 1 || u == 0 || u == 1) ? 'v' : 'i';
    }

    /**
     * Closest points of two segments (Ericson, Real-Time Collision Detection 5.1.9).
     *
     * @return their squared distance
     */
    private static double closestSegmentSegment(Tuple3d p1, Tuple3d q1, Tuple3d p2, Tuple3d q2, Tuple3d c1,
            Tuple3d c2)
    {
        Vector3d d1 = new Vector3d(q1.x - p1.x, q1.y - p1.y, q1.z - p1.z);
        Vector3d d2 = new Vector3d(q2.x - p2.x, q2.y - p2.y, q2.z - p2.z);
        Vector3d r = new Vector3d(p1.x - p2.x, p1.y - p2.y, p1.z - p2.z);
        double a = d1.dot(d1), e = d2.dot(d2), f = d2.dot(r);
        double s = 0, t = 0;
        if (a > TINY || e > TINY)
        {
            if (a <= TINY)
            {
                t = clamp(f / e);
            }
            else
            {
                double c = d1.dot(r);
                if (e <= TINY)
                {
                    s = clamp(-c / a);
                }
                else
                {
                    double b = d1.dot(d2);
                    double denominator = a * e - b * b;
                    s = denominator > TINY * a * e ? clamp((b * f - c * e) / denominator) : 0;
                    t = (b * s + f) / e;
                    if (t < 0)
                    {
                        t = 0;
                        s = clamp(-c / a);
                    }
                    else if (t > 1)
                    {
                        t = 1;
                        s = clamp((b - c) / a);
                    }
                }
            }
        }
        c1.set(p1.x + s * d1.x, p1.y + s * d1.y, p1.z + s * d1.z);
        c2.set(p2.x + t * d2.x, p2.y + t * d2.y, p2.z + t * d2.z);
        return distanceSquared(c1, c2);
    }

    private static double clamp(double t)
    {
        return t < 0 ? 0 : t > 1 ? 1 : t;
    }

    /**
     * 3-D distance between the segments, with their closest points in start and end.
     */
    public static double segmentSegmentDistance(Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2, Tuple3d start,
            Tuple3d end)
    {
        return Math.sqrt(closestSegmentSegment(a1, a2, b1, b2, start, end));
    }

    /**
     * Shortest horizontal connection between two segments: start on the first and end on the
     * second at the same height.
     *
     * @return false when the segments share no height
     */
    public static boolean segmentSegmentHorizontalDistance(Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2,
            Tuple3d start, Tuple3d end)
    {
        double[] result = horizontalSection(new Tuple3d[] { a1, a2 }, new Tuple3d[] { b1, b2 });
        if (result == null)
        {
            return false;
        }
        start.set(result[3], result[4], result[5]);
        end.set(result[6], result[7], result[8]);
        return true;
    }

    /**
     * 3-D distance of p from the segment a-b, with the closest segment point in result.
     */
    public static double pointSegmentDistance(Tuple3d p, Tuple3d a, Tuple3d b, Tuple3d result)
    {
        return Math.sqrt(pointSegmentDistanceSqr(p, a, b, result));
    }

    public static double pointSegmentDistanceSqr(Tuple3d p, Tuple3d a, Tuple3d b, Tuple3d result)
    {
        projectPointOnLine(p, a, b, result, false);
        return distanceSquared(p, result);
    }

    /**
     * Squared distance of p from the triangle a, b, c, with the closest triangle point in result.
     */
    public static double trianglePointDistanceSqr(Tuple3d a, Tuple3d b, Tuple3d c, Tuple3d p, Tuple3d result)
    {
        Vector3d n = new Vector3d();
        triangleCrossProduct(a, b, c, n);
        if (n.lengthSquared() > TINY)
        {
            Point3d foot = new Point3d(p);
            foot.scaleAdd(-dot(n, p, a) / n.lengthSquared(), n, foot);
            if (classifyInTriangle(foot, a, b, c, n, 0) != 'o')
            {
                result.set(foot);
                return distanceSquared(p, foot);
            }
        }
        Point3d q = new Point3d();
        double best = Double.MAX_VALUE;
        Tuple3d[] v = { a, b, c };
        for (int i = 0; i < 3; i++)
        {
            double d = pointSegmentDistanceSqr(p, v[i], v[(i + 1) % 3], q);
            if (d < best)
            {
                best = d;
                result.set(q);
            }
        }
        return best;
    }

    /**
     * Where x, a point in the plane of the triangle with normal n = (b - a) x (c - a), lies.
     *
     * @return 'o' outside, 'i' inside, 'e' on an edge, 'p' at a vertex
     */
    private static char classifyInTriangle(Tuple3d x, Tuple3d a, Tuple3d b, Tuple3d c, Vector3d n, double eps)
    {
        double nLength = n.length();
        Tuple3d[] v = { a, b, c };
        Vector3d edge = new Vector3d();
        Vector3d w = new Vector3d();
        Vector3d cross = new Vector3d();
        int onEdges = 0;
        for (int i = 0; i < 3; i++)
        {
            edge.sub(v[(i + 1) % 3], v[i]);
            w.set(x.x - v[i].x, x.y - v[i].y, x.z - v[i].z);
            cross.cross(edge, w);
            double length = edge.length();
            double d = length > 0 ? cross.dot(n) / (nLength * length) : 0;
            if (d < -eps)
            {
                return 'o';
            }
            if (d <= eps)
            {
                onEdges++;
            }
        }
        return onEdges == 0 ? 'i' : onEdges == 1 ? 'e' : 'p';
    }

    /**
     * Intersection of the line origin + t * dir with the triangle. With forwardOnly only t >= 0
     * counts and hits on the triangle border are told apart; otherwise they count as inside.
     *
     * @return 'i' through the inside, 'e' on an edge, 'p' at a vertex, 'o' missed, 'c' the line
     *         lies in the triangle plane, 'd' degenerate triangle
     */
    public static char rayTriangleIntersection(Tuple3d origin, Vector3d dir, Tuple3d a, Tuple3d b, Tuple3d c,
            Tuple3d result, boolean forwardOnly)
    {
        Vector3d n = new Vector3d();
        triangleCrossProduct(a, b, c, n);
        double nLength = n.length();
        if (!(nLength > TINY))
        {
            return 'd';
        }
        double denominator = n.dot(dir);
        double distance = dot(n, a, origin);
        if (Math.abs(denominator) <= 1e-9 * nLength * dir.length())
        {
            return Math.abs(distance) <= 1e-9 * nLength ? 'c' : 'o';
        }
        double t = distance / denominator;
        if (forwardOnly && t < 0)
        {
            return 'o';
        }
        result.set(origin.x + t * dir.x, origin.y + t * dir.y, origin.z + t * dir.z);
        double size = distance(a, b) + distance(b, c) + distance(c, a);
        char code = classifyInTriangle(result, a, b, c, n, 1e-9 * size);
        return (forwardOnly || code == 'o') ? code : 'i';
    }

    /**
     * Intersection of the segment p-q with the triangle, end points within eps of the plane
     * counting as on it.
     *
     * @return 'i' through the inside, 'e' on an edge, 'p' at a vertex, 'o' missed, 'c' the
     *         segment lies in the triangle plane, 'd' degenerate triangle
     */
    public static char segmentTriangleIntersection(Tuple3d p, Tuple3d q, Tuple3d a, Tuple3d b, Tuple3d c,
            Tuple3d result, double eps)
    {
        Vector3d n = new Vector3d();
        triangleCrossProduct(a, b, c, n);
        double nLength = n.length();
        if (!(nLength > TINY))
        {
            return 'd';
        }
        double dp = dot(n, p, a) / nLength;
        double dq = dot(n, q, a) / nLength;
        if (Math.abs(dp) <= eps && Math.abs(dq) <= eps)
        {
            return 'c';
        }
        if ((dp > eps && dq > eps) || (dp < -eps && dq < -eps))
        {
            return 'o';
        }
        if (Math.abs(dp) <= eps)
        {
            result.set(p);
        }
        else if (Math.abs(dq) <= eps)
        {
            result.set(q);
        }
        else
        {
            result.interpolate(p, q, dp / (dp - dq));
        }
        return classifyInTriangle(result, a, b, c, n, eps);
    }

    /**
     * Crossing of the segment p-q with a planar polygon of normal n.
     *
     * @return 'i' inside the polygon, 'o' missed, 'd' parallel segment or degenerate polygon
     */
    public static char segmentPolygonIntersect3d(Tuple3d p, Tuple3d q, Tuple3d[] polygon, Vector3d n,
            Tuple3d result)
    {
        if (!(n.lengthSquared() > TINY))
        {
            return 'd';
        }
        double dp = dot(n, p, polygon[0]);
        double dq = dot(n, q, polygon[0]);
        if (dp == dq)
        {
            return 'd';
        }
        if ((dp > 0 && dq > 0) || (dp < 0 && dq < 0))
        {
            return 'o';
        }
        result.interpolate(p, q, dp / (dp - dq));
        return pointInsidePolygon3d(result, polygon) ? 'i' : 'o';
    }

    /**
     * Whether p, projected on the plane of the planar polygon, lies inside it.
     */
    public static boolean pointInsidePolygon3d(Tuple3d p, List<? extends Tuple3d> polygon)
    {
        return pointInsidePolygon3d(p, polygon.toArray(new Tuple3d[polygon.size()]));
    }

    public static boolean pointInsidePolygon3d(Tuple3d p, Tuple3d[] polygon)
    {
        Vector3d n = new Vector3d();
        if (!polygonNormal(polygon, false, n))
        {
            return false;
        }
        double ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
        int drop = (ax >= ay && ax >= az) ? 0 : (ay >= az ? 1 : 2);
        Point3d[] flat = new Point3d[polygon.length];
        for (int i = 0; i < polygon.length; i++)
        {
            flat[i] = toPlane(polygon[i], drop);
        }
        return GeomUtils2D.pointInPolygon(toPlane(p, drop), flat);
    }

    private static Point3d toPlane(Tuple3d p, int drop)
    {
        return drop == 0 ? new Point3d(p.y, p.z, 0) : drop == 1 ? new Point3d(p.z, p.x, 0) : new Point3d(p.x, p.y, 0);
    }

    /**
     * Whether every vertex of the planar polygon inner lies inside outer.
     */
    public static boolean polygonInPolygon(List<? extends Tuple3d> inner, List<? extends Tuple3d> outer)
    {
        Tuple3d[] outerArray = outer.toArray(new Tuple3d[outer.size()]);
        for (Tuple3d p : inner)
        {
            if (!pointInsidePolygon3d(p, outerArray))
            {
                return false;
            }
        }
        return true;
    }

    public static Point3d maxpointAlongVector(Vector3d v, Point3d[] points)
    {
        return points[indexOfMaxpointAlongVector(v, points)];
    }

    /**
     * Index of the point farthest along v; the first one of equals.
     */
    public static int indexOfMaxpointAlongVector(Vector3d v, Tuple3d[] points)
    {
        int index = 0;
        for (int i = 1; i < points.length; i++)
        {
            if (dot(v, points[i]) > dot(v, points[index]))
            {
                index = i;
            }
        }
        return index;
    }

    // ---------------------------------------------------------------- bounding boxes

    /**
     * Sets lower and upper to the box of the points; no points leave lower above upper.
     */
    public static void getBoundingBox(Tuple3d[] points, Tuple3d lower, Tuple3d upper)
    {
        lower.set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        upper.set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        addToBoundingBox(points, lower, upper);
    }

    /**
     * Widens the box lower-upper to hold the points.
     */
    public static void addToBoundingBox(Tuple3d[] points, Tuple3d lower, Tuple3d upper)
    {
        for (Tuple3d p : points)
        {
            lower.set(Math.min(lower.x, p.x), Math.min(lower.y, p.y), Math.min(lower.z, p.z));
            upper.set(Math.max(upper.x, p.x), Math.max(upper.y, p.y), Math.max(upper.z, p.z));
        }
    }

    public static void addToleranceToBox(Tuple3d min, Tuple3d max, double tolerance)
    {
        min.set(min.x - tolerance, min.y - tolerance, min.z - tolerance);
        max.set(max.x + tolerance, max.y + tolerance, max.z + tolerance);
    }

    /**
     * Whether two boxes overlap; touching boxes do.
     */
    public static boolean boxBoxIntersection(Tuple3d min1, Tuple3d max1, Tuple3d min2, Tuple3d max2)
    {
        return min1.x <= max2.x && min2.x <= max1.x && min1.y <= max2.y && min2.y <= max1.y && min1.z <= max2.z
                && min2.z <= max1.z;
    }

    public static boolean boundingBoxIntersects(Tuple3d min1, Tuple3d max1, Tuple3d min2, Tuple3d max2)
    {
        return boxBoxIntersection(min1, max1, min2, max2);
    }

    /**
     * Whether p lies in the box grown by tolerance.
     */
    public static boolean pointBoxIntersects(Tuple3d p, Tuple3d min, Tuple3d max, double tolerance)
    {
        return p.x >= min.x - tolerance && p.x <= max.x + tolerance && p.y >= min.y - tolerance
                && p.y <= max.y + tolerance && p.z >= min.z - tolerance && p.z <= max.z + tolerance;
    }

    /**
     * The twelve box edges as 24 line end points.
     */
    public static Point3d[] getBoundingBoxSegments(Tuple3d min, Tuple3d max)
    {
        Point3d[] corners = new Point3d[8];
        for (int i = 0; i < 8; i++)
        {
            corners[i] = new Point3d((i & 1) == 0 ? min.x : max.x, (i & 2) == 0 ? min.y : max.y,
                    (i & 4) == 0 ? min.z : max.z);
        }
        int[] edges = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 2, 1, 3, 4, 6, 5, 7, 0, 4, 1, 5, 2, 6, 3, 7 };
        Point3d[] segments = new Point3d[edges.length];
        for (int i = 0; i < edges.length; i++)
        {
            segments[i] = new Point3d(corners[edges[i]]);
        }
        return segments;
    }

    /**
     * Squared distance between two boxes, 0 when they overlap.
     */
    public static double getBoundingBoxMinDistanceSqr(Tuple3d min1, Tuple3d max1, Tuple3d min2, Tuple3d max2)
    {
        double dx = Math.max(0, Math.max(min1.x - max2.x, min2.x - max1.x));
        double dy = Math.max(0, Math.max(min1.y - max2.y, min2.y - max1.y));
        double dz = Math.max(0, Math.max(min1.z - max2.z, min2.z - max1.z));
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Sets dist to the vector from p to the nearest point of the box.
     *
     * @return its squared length
     */
    public static double getBoundingBoxPointDistSqr(Tuple3d p, Tuple3d min, Tuple3d max, Vector3d dist)
    {
        dist.set(Math.max(min.x, Math.min(max.x, p.x)) - p.x, Math.max(min.y, Math.min(max.y, p.y)) - p.y,
                Math.max(min.z, Math.min(max.z, p.z)) - p.z);
        return dist.lengthSquared();
    }

    /**
     * Whether the line origin + t * dir meets the box; with checkDir only t >= 0 counts.
     */
    public static boolean rayBoxIntersection(Tuple3d origin, Vector3d dir, Tuple3d min, Tuple3d max,
            boolean checkDir)
    {
        double[] o = { origin.x, origin.y, origin.z };
        double[] d = { dir.x, dir.y, dir.z };
        double[] lo = { min.x, min.y, min.z };
        double[] hi = { max.x, max.y, max.z };
        double tMin = Double.NEGATIVE_INFINITY;
        double tMax = Double.POSITIVE_INFINITY;
        for (int k = 0; k < 3; k++)
        {
            if (d[k] == 0)
            {
                if (o[k] < lo[k] || o[k] > hi[k])
                {
                    return false;
                }
                continue;
            }
            double t1 = (lo[k] - o[k]) / d[k];
            double t2 = (hi[k] - o[k]) / d[k];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax)
            {
                return false;
            }
        }
        return !checkDir || tMax >= 0;
    }

    // ---------------------------------------------------------------- point arrays

    public static void reverse(Object[] array)
    {
        Collections.reverse(java.util.Arrays.asList(array));
    }

    /**
     * A reversed copy of the array; the points are shared.
     */
    public static Point[] reversePolyline(Point[] polyline)
    {
        Point[] result = polyline.clone();
        reverse(result);
        return result;
    }

    public static Point[] deepCopy(Point[] points)
    {
        if (points == null)
        {
            return null;
        }
        Point[] copy = new Point[points.length];
        for (int i = 0; i < points.length; i++)
        {
            copy[i] = points[i] == null ? null : new Point(points[i]);
        }
        return copy;
    }

    public static Point[][] deepCopy(Point[][] polylines)
    {
        Point[][] copy = new Point[polylines.length][];
        for (int i = 0; i < polylines.length; i++)
        {
            copy[i] = deepCopy(polylines[i]);
        }
        return copy;
    }

    public static Point3d[] deepCopy3d(Point3d[] points)
    {
        Point3d[] copy = new Point3d[points.length];
        for (int i = 0; i < points.length; i++)
        {
            copy[i] = points[i] == null ? null : new Point3d(points[i]);
        }
        return copy;
    }

    public static Point3d[][] deepCopy3d(Point3d[][] polylines)
    {
        Point3d[][] copy = new Point3d[polylines.length][];
        for (int i = 0; i < polylines.length; i++)
        {
            copy[i] = polylines[i] == null ? null : deepCopy3d(polylines[i]);
        }
        return copy;
    }

    /**
     * Same length and every point within eps per coordinate.
     */
    public static boolean equals(Point[] a, Point[] b, double eps)
    {
        if (a == null || b == null)
        {
            return a == b;
        }
        if (a.length != b.length)
        {
            return false;
        }
        for (int i = 0; i < a.length; i++)
        {
            if (!a[i].epsilonEquals(b[i], eps))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Transforms the points in place; null entries are skipped.
     */
    public static void transform(Point3d[] points, Transform3D transform)
    {
        for (Point3d p : points)
        {
            if (p != null)
            {
                transform.transform(p);
            }
        }
    }

    public static Point[] projectionOnXY(Point[] points)
    {
        Point[] result = new Point[points.length];
        for (int i = 0; i < points.length; i++)
        {
            result[i] = new Point(points[i].x, points[i].y, 0);
        }
        return result;
    }

    /**
     * Sets z of every point.
     */
    public static void liftPoints(Point[] points, double z)
    {
        for (Point p : points)
        {
            p.z = z;
        }
    }

    public static void mean(Tuple3d[] points, Tuple3d result)
    {
        result.set(0, 0, 0);
        for (Tuple3d p : points)
        {
            result.add(p);
        }
        result.scale(1.0 / points.length);
    }

    public static Point averagePoint(Collection<? extends Tuple3d> points)
    {
        Point result = new Point();
        mean(points.toArray(new Tuple3d[points.size()]), result);
        return result;
    }

    public static List<Vec3> toVec3ListF(List<? extends Tuple3f> points)
    {
        List<Vec3> result = new ArrayList<>(points.size());
        for (Tuple3f p : points)
        {
            result.add(new Vec3(p.x, p.y, p.z));
        }
        return result;
    }

    // ---------------------------------------------------------------- polygons

    public static double polygonAreaXY(Tuple3d[] polygon)
    {
        return GeomUtils2D.polygonArea(polygon);
    }

    /**
     * Area of a planar polygon in any orientation.
     */
    public static double polygonArea3D(Tuple3d[] polygon)
    {
        Vector3d n = new Vector3d();
        polygonNormal(polygon, false, n);
        return 0.5 * n.length();
    }

    public static double polygonArea(Tuple3d[] polygon)
    {
        return polygonArea3D(polygon);
    }

    public static boolean isCounterclockwise(Tuple3d[] polygon)
    {
        return GeomUtils2D.isCounterClockWise(polygon);
    }

    /**
     * Whether the polygon turns one way only in plan; collinear vertices are allowed.
     */
    public static boolean isConvex(Tuple3d[] polygon)
    {
        int n = openLength(polygon);
        int sign = 0;
        for (int i = 0; i < n; i++)
        {
            Tuple3d a = polygon[i], b = polygon[(i + 1) % n], c = polygon[(i + 2) % n];
            double cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (Math.abs(cross) > TINY)
            {
                if (sign != 0 && sign != (int) Math.signum(cross))
                {
                    return false;
                }
                sign = (int) Math.signum(cross);
            }
        }
        return true;
    }

    /**
     * Number of vertices without a repeated closing point.
     */
    private static int openLength(Tuple3d[] polygon)
    {
        int n = polygon.length;
        return (n > 1 && distanceSquared(polygon[0], polygon[n - 1]) <= epsilon * epsilon) ? n - 1 : n;
    }

    public static boolean pointIsInsidePolygon2d(Tuple3d p, Tuple3d[] polygon)
    {
        return GeomUtils2D.pointInPolygon(p, polygon);
    }

    public static Point[] convexHull2d(Point[] points)
    {
        List<Point> hull = convexHull2d(java.util.Arrays.asList(points));
        return hull.toArray(new Point[hull.size()]);
    }

    /**
     * Counterclockwise plan hull; points closer than 1.0 count as one.
     */
    public static List<Point> convexHull2d(List<Point> points)
    {
        return new ConvexHull2D(points).runHull();
    }

    public static Point[] minimumAreaBoundingBox2d(Point[] points)
    {
        return RotatingCalipers.minimumAreaBoundingBox2D(points);
    }

    public static Point[] minimumAreaBoundingBox2d(List<Point> points)
    {
        return RotatingCalipers.minimumAreaBoundingBox2D(points);
    }

    /**
     * Starts the polygon at its lexicographically smallest vertex, which is always convex.
     */
    public static void rotatePolygonToConvexPoint(List<? extends Tuple3d> polygon)
    {
        int index = 0;
        for (int i = 1; i < polygon.size(); i++)
        {
            Tuple3d p = polygon.get(i), m = polygon.get(index);
            if (p.x < m.x || (p.x == m.x && (p.y < m.y || (p.y == m.y && p.z < m.z))))
            {
                index = i;
            }
        }
        Collections.rotate(polygon, -index);
    }

    /**
     * Drops consecutive points within tolerance of each other and closes the polygon by repeating
     * its first point.
     */
    public static void toClosedPolygon(List<Point> polygon, double tolerance)
    {
        for (int i = polygon.size() - 1; i > 0; i--)
        {
            if (polygon.get(i).epsilonEquals(polygon.get(i - 1), tolerance))
            {
                polygon.remove(i);
            }
        }
        if (polygon.size() > 1 && !polygon.get(0).epsilonEquals(polygon.get(polygon.size() - 1), tolerance))
        {
            polygon.add(new Point(polygon.get(0)));
        }
    }

    public static Point[] filterPolyline(Point[] polyline)
    {
        return filterPolyline(polyline, epsilon);
    }

    public static Point[] filterPolyline(Point[] polyline, double tolerance)
    {
        return filterPolyline(polyline, tolerance, true);
    }

    /**
     * Drops points closer than tolerance to the previous kept point and, with removeCollinear,
     * points within tolerance of the line through their neighbours. A closed polyline stays
     * closed.
     */
    public static Point[] filterPolyline(Point[] polyline, double tolerance, boolean removeCollinear)
    {
        int n = polyline.length;
        if (n < 3)
        {
            return polyline;
        }
        boolean closed = polyline[0].distance(polyline[n - 1]) < tolerance;
        ArrayList<Point> kept = new ArrayList<>(n);
        for (int i = 0; i < (closed ? n - 1 : n); i++)
        {
            if (kept.isEmpty() || polyline[i].distance(kept.get(kept.size() - 1)) >= tolerance)
            {
                kept.add(polyline[i]);
            }
        }
        while (closed && kept.size() > 1 && kept.get(kept.size() - 1).distance(kept.get(0)) < tolerance)
        {
            kept.remove(kept.size() - 1);
        }
        boolean removed = removeCollinear;
        while (removed && kept.size() > 2)
        {
            removed = false;
            int m = kept.size();
            for (int i = closed ? 0 : 1; i < (closed ? m : m - 1); i++)
            {
                Point prev = kept.get((i + m - 1) % m), next = kept.get((i + 1) % m);
                Point foot = new Point();
                projectPointOnLine(kept.get(i), prev, next, foot, true);
                if (kept.get(i).distance(foot) < tolerance)
                {
                    kept.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        if (closed && !kept.isEmpty())
        {
            kept.add(kept.get(0) == polyline[0] ? polyline[n - 1] : new Point(kept.get(0)));
        }
        return kept.toArray(new Point[kept.size()]);
    }

    /**
     * The polyline as two-point segments of copied points; closed adds the last-to-first segment.
     */
    public static List<Point[]> getPolyAsSegments(Point[] polyline, boolean closed)
    {
        int n = polyline.length;
        List<Point[]> segments = new ArrayList<>(n);
        for (int i = 0; i < (closed ? n : n - 1); i++)
        {
            segments.add(new Point[] { new Point(polyline[i]), new Point(polyline[(i + 1) % n]) });
        }
        return segments;
    }

    /**
     * Adds points along every edge, the closing one included, so that no edge is longer than
     * maxLength.
     */
    public static Point[] subdividePolygon(Point[] polygon, double maxLength)
    {
        ArrayList<Point> result = new ArrayList<>();
        for (int i = 0; i < polygon.length; i++)
        {
            Point a = polygon[i], b = polygon[(i + 1) % polygon.length];
            int parts = Math.max(1, (int) Math.ceil(a.distance(b) / maxLength));
            result.add(a);
            for (int k = 1; k < parts; k++)
            {
                Point p = new Point();
                p.interpolate(a, b, (double) k / parts);
                result.add(p);
            }
        }
        return result.toArray(new Point[result.size()]);
    }

    // ---------------------------------------------------------------- circles

    /**
     * Plan centre of the circle through a, b and c, or null for collinear points.
     */
    public static Point circleCenter(Tuple3d a, Tuple3d b, Tuple3d c)
    {
        Point center = new Point();
        return GeomUtils2D.circleCenter(a, b, c, center) ? center : null;
    }

    /**
     * Centre of the circle through a, b and c in their own plane.
     *
     * @return false for collinear points
     */
    public static boolean circleCenter3d(Tuple3d a, Tuple3d b, Tuple3d c, Tuple3d center)
    {
        Vector3d ab = new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
        Vector3d ac = new Vector3d(c.x - a.x, c.y - a.y, c.z - a.z);
        Vector3d n = new Vector3d();
        n.cross(ab, ac);
        double nn = n.lengthSquared();
        if (!(nn > TINY))
        {
            return false;
        }
        Vector3d u = new Vector3d();
        u.cross(ac, n);
        u.scale(ab.lengthSquared());
        Vector3d v = new Vector3d();
        v.cross(n, ab);
        v.scale(ac.lengthSquared());
        u.add(v);
        u.scale(1.0 / (2 * nn));
        center.set(a.x + u.x, a.y + u.y, a.z + u.z);
        return true;
    }

    /**
     * Whether the closed polyline, of at least eight vertices, lies on a circle within 2 % of its
     * radius. The centre, at the height of the first point, goes to center unless it is null.
     */
    public static boolean isCircular(Point[] points, Tuple3d center)
    {
        int n = openLength(points);
        if (n < MIN_CIRCLE_POINTS)
        {
            return false;
        }
        Point c = circleCenter(points[0], points[n / 3], points[2 * n / 3]);
        if (c == null)
        {
            return false;
        }
        Point lower = new Point();
        Point upper = new Point();
        getBoundingBox(points, lower, upper);
        if (c.x < lower.x || c.x > upper.x || c.y < lower.y || c.y > upper.y)
        {
            return false;
        }
        double radius = Math.sqrt(distanceSquared2d(c, points[0]));
        for (int i = 0; i < n; i++)
        {
            if (Math.abs(Math.sqrt(distanceSquared2d(c, points[i])) - radius) > CIRCLE_TOLERANCE * radius)
            {
                return false;
            }
        }
        if (center != null)
        {
            center.set(c.x, c.y, points[0].z);
        }
        return true;
    }

    public static boolean isCircle(Point[] points, Tuple3d center)
    {
        return isCircular(points, center);
    }

    /**
     * Number of segments for an arc of the given radius and angle whose chords stay within
     * maxError of the arc, kept between min and max.
     */
    public static int getNumberOfCirclePoints(double radius, double angle, double maxError, int min, int max)
    {
        if (maxError >= radius)
        {
            return min;
        }
        double step = 2.0 * Math.acos(1.0 - maxError / radius);
        int n = (int) Math.ceil(Math.abs(angle) / step);
        return Math.max(min, Math.min(max, n));
    }

    /**
     * Closed counterclockwise circle starting at angle 0; the last point repeats the first.
     */
    public static Point[] getCirclePoints(double cx, double cy, double radius)
    {
        return getEllipsePoints(cx, cy, radius, radius);
    }

    /**
     * Arc from the angle of (x1, y1) to the angle of (x2, y2) around the centre, counterclockwise
     * or clockwise. Equal angles give a full circle.
     */
    public static Point[] getCirclePoints(double x1, double y1, double x2, double y2, double cx, double cy,
            double radius, boolean counterclockwise)
    {
        return getEllipsePoints(x1, y1, x2, y2, cx, cy, radius, radius, counterclockwise);
    }

    public static Point[] getEllipsePoints(double cx, double cy, double semiAxis1, double semiAxis2)
    {
        return ellipseArc(cx, cy, semiAxis1, semiAxis2, 0.0, 2.0 * Math.PI);
    }

    /**
     * Ellipse arc with axes along x and y, from the parameter angle of (x1, y1) to that of
     * (x2, y2).
     */
    public static Point[] getEllipsePoints(double x1, double y1, double x2, double y2, double cx, double cy,
            double semiAxis1, double semiAxis2, boolean counterclockwise)
    {
        double a1 = Math.atan2((y1 - cy) / semiAxis2, (x1 - cx) / semiAxis1);
        double a2 = Math.atan2((y2 - cy) / semiAxis2, (x2 - cx) / semiAxis1);
        double sweep = counterclockwise ? a2 - a1 : a1 - a2;
        while (sweep <= 0)
        {
            sweep += 2.0 * Math.PI;
        }
        return ellipseArc(cx, cy, semiAxis1, semiAxis2, a1, counterclockwise ? sweep : -sweep);
    }

    private static Point[] ellipseArc(double cx, double cy, double rx, double ry, double start, double sweep)
    {
        int minimum = Math.max(2, (int) Math.ceil(20 * Math.abs(sweep) / (2.0 * Math.PI)));
        int n = getNumberOfCirclePoints(Math.max(rx, ry), sweep, CIRCLE_CHORD_ERROR, minimum, 256);
        Point[] points = new Point[n + 1];
        for (int i = 0; i <= n; i++)
        {
            double a = start + sweep * i / n;
            points[i] = new Point(cx + rx * Math.cos(a), cy + ry * Math.sin(a), 0.0);
        }
        if (Math.abs(sweep) == 2.0 * Math.PI)
        {
            points[n].set(points[0]);
        }
        return points;
    }

    // ---------------------------------------------------------------- 1-D segment booleans

    /**
     * Boolean of the segment a1-a2 with the segment b1-b2 along the line of a: 'i' their
     * intersection, 'c' a without b.
     *
     * @return the pieces, in the direction of a, or null when none is left
     */
    public static Point[][] boolean1d(Point a1, Point a2, Point b1, Point b2, char operation)
    {
        List<Point[]> pieces = boolean1d(a1, a2, b1, b2, operation, new ArrayList<Point[]>());
        return pieces.isEmpty() ? null : pieces.toArray(new Point[pieces.size()][]);
    }

    /**
     * Applies the boolean with b1-b2 to every segment of the collection.
     */
    public static Collection<Point[]> boolean1d(Collection<Point[]> segments, Point b1, Point b2, char operation)
    {
        ArrayList<Point[]> result = new ArrayList<>();
        for (Point[] segment : segments)
        {
            boolean1d(segment[0], segment[1], b1, b2, operation, result);
        }
        return result;
    }

    private static List<Point[]> boolean1d(Point a1, Point a2, Point b1, Point b2, char operation,
            List<Point[]> result)
    {
        double lengthSquared = distanceSquared(a1, a2);
        if (lengthSquared == 0)
        {
            return result;
        }
        Vector3d dir = new Vector3d(a2);
        dir.sub(a1);
        double t1 = dot(dir, b1, a1) / lengthSquared;
        double t2 = dot(dir, b2, a1) / lengthSquared;
        double lo = Math.max(0, Math.min(t1, t2));
        double hi = Math.min(1, Math.max(t1, t2));
        switch (operation)
        {
        case 'i':
            addPiece(a1, a2, lo, hi, result);
            break;
        case 'c':
            if (hi <= lo)
            {
                addPiece(a1, a2, 0, 1, result);
            }
            else
            {
                addPiece(a1, a2, 0, lo, result);
                addPiece(a1, a2, hi, 1, result);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown operation " + operation);
        }
        return result;
    }

    private static void addPiece(Point a1, Point a2, double from, double to, List<Point[]> result)
    {
        if (to > from)
        {
            Point p = new Point();
            p.interpolate(a1, a2, from);
            Point q = new Point();
            q.interpolate(a1, a2, to);
            result.add(new Point[] { p, q });
        }
    }

    /**
     * Projects every edge of the polyline (a polygon of more than two points is closed) that lies
     * within tolerance of the line p0-p1 in plan, parallel within maxParallelDist, onto the
     * segment p0-p1.
     *
     * @return the overlaps with the segment, in its direction
     */
    public static Point[][] dropPolylineOnSegment(Point[] polyline, Point p0, Point p1, double tolerance,
            double maxParallelDist)
    {
        ArrayList<Point[]> overlaps = new ArrayList<>();
        double length = Math.sqrt(distanceSquared2d(p0, p1));
        if (length == 0)
        {
            return new Point[0][];
        }
        int n = polyline.length;
        int edges = (n > 2 && !polyline[0].epsilonEquals(polyline[n - 1], epsilon)) ? n : n - 1;
        for (int i = 0; i < edges; i++)
        {
            Point a = polyline[i], b = polyline[(i + 1) % n];
            double da = ((p1.x - p0.x) * (a.y - p0.y) - (p1.y - p0.y) * (a.x - p0.x)) / length;
            double db = ((p1.x - p0.x) * (b.y - p0.y) - (p1.y - p0.y) * (b.x - p0.x)) / length;
            if (Math.abs(da) <= tolerance && Math.abs(db) <= tolerance && Math.abs(da - db) <= maxParallelDist)
            {
                double ta = ((a.x - p0.x) * (p1.x - p0.x) + (a.y - p0.y) * (p1.y - p0.y)) / (length * length);
                double tb = ((b.x - p0.x) * (p1.x - p0.x) + (b.y - p0.y) * (p1.y - p0.y)) / (length * length);
                addPiece(p0, p1, Math.max(0, Math.min(ta, tb)), Math.min(1, Math.max(ta, tb)), overlaps);
            }
        }
        return overlaps.toArray(new Point[overlaps.size()][]);
    }

    /**
     * Pieces of the source edges that no covering polyline, dropped on them with
     * dropPolylineOnSegment, covers. Closed adds the closing edge of each source polyline.
     */
    public static List<Point[]> findSegmentsNotCoveredBySegments(List<Point[]> source, List<Point[]> covering,
            double tolerance, double maxParallelDist, boolean closed)
    {
        ArrayList<Point[]> result = new ArrayList<>();
        for (Point[] polyline : source)
        {
            int n = polyline.length;
            for (int i = 0; i < (closed ? n : n - 1); i++)
            {
                Point a = polyline[i], b = polyline[(i + 1) % n];
                if (a.distance(b) <= epsilon)
                {
                    continue;
                }
                Collection<Point[]> left = new ArrayList<>();
                left.add(new Point[] { new Point(a), new Point(b) });
                for (Point[] cover : covering)
                {
                    for (Point[] overlap : dropPolylineOnSegment(cover, a, b, tolerance, maxParallelDist))
                    {
                        left = boolean1d(left, overlap[0], overlap[1], 'c');
                    }
                }
                for (Point[] piece : left)
                {
                    if (piece[0].distance(piece[1]) > epsilon)
                    {
                        result.add(piece);
                    }
                }
            }
        }
        return result;
    }

    public static Point[][] findSegmentsNotCoveredBySegments(Point[] polygon, Point[][] covering, double tolerance,
            double maxParallelDist, boolean closed)
    {
        List<Point[]> result = findSegmentsNotCoveredBySegments(Collections.singletonList(polygon),
                java.util.Arrays.asList(covering), tolerance, maxParallelDist, closed);
        return result.toArray(new Point[result.size()][]);
    }

    public static Point[][] findSegmentsNotCoveredBySegments(Point[] polygon, Point[][] covering, double tolerance,
            double maxParallelDist)
    {
        return findSegmentsNotCoveredBySegments(polygon, covering, tolerance, maxParallelDist, true);
    }

    /**
     * Adds to result the pieces of segments1 that segments2 also hold, longer than minLength.
     */
    public static void getSharedSegments(List<Point[]> segments1, List<Point[]> segments2, ArrayList<Point[]> result,
            double tolerance, double minLength)
    {
        for (Point[] s1 : segments1)
        {
            for (Point[] s2 : segments2)
            {
                for (Point[] overlap : dropPolylineOnSegment(s2, s1[0], s1[1], tolerance, tolerance))
                {
                    if (overlap[0].distance(overlap[1]) > minLength)
                    {
                        result.add(overlap);
                    }
                }
            }
        }
    }

    /**
     * Footprint edges of the space that the footprints of the components do not cover.
     */
    public static Point[][] findSegmentsNotCoveredByComponents(SSpace space, Collection<?> components,
            double tolerance, double maxParallelDist)
    {
        return findSegmentsNotCoveredBySegments(LayoutPlugin.getFootprint(space), getFootprints(components),
                tolerance, maxParallelDist);
    }

    /**
     * Edges of the footprint holes of the space that the footprints of the components do not
     * cover.
     */
    public static Point[][] findHoleSegmentsNotCoveredByComponents(SSpace space, Collection<?> components,
            double tolerance, double maxParallelDist)
    {
        Point[][] holes = LayoutPlugin.getFootprintHoles(space);
        ArrayList<Point[]> result = new ArrayList<>();
        if (holes != null)
        {
            Point[][] covering = getFootprints(components);
            for (Point[] hole : holes)
            {
                Collections.addAll(result, findSegmentsNotCoveredBySegments(hole, covering, tolerance, maxParallelDist));
            }
        }
        return result.toArray(new Point[result.size()][]);
    }

    private static Point[][] getFootprints(Collection<?> components)
    {
        Point[][] footprints = new Point[components.size()][];
        int i = 0;
        for (Object component : components)
        {
            footprints[i++] = LayoutPlugin.getFootprint((IComponent) component);
        }
        return footprints;
    }

    /**
     * Outer polygons of the overlap of the plan areas of a and b.
     */
    public static Point[][] findIntersectingPolygons(SEntity a, SEntity b)
    {
        Area area = new Area(LayoutPlugin.getArea(a));
        area.intersect(LayoutPlugin.getArea(b));
        ArrayList<Point[]> polygons = new ArrayList<>();
        LayoutPlugin.areaToPolygons(area, polygons, null);
        return polygons.toArray(new Point[polygons.size()][]);
    }

    // ---------------------------------------------------------------- lifting onto surfaces

    public static Point liftPoint(Bintree<PolygonBrep.Polygon> tree, Point p)
    {
        return liftPoint(tree, p, LIFT_TOLERANCE);
    }

    /**
     * The point moved vertically onto the highest surface of the tree polygons over or under it,
     * or, if none is there, onto the nearest polygon within tolerance in plan. A point with no
     * polygon in reach keeps its height.
     */
    public static Point liftPoint(Bintree<PolygonBrep.Polygon> tree, Point p, double tolerance)
    {
        ArrayList<PolygonBrep.Polygon> found = new ArrayList<>();
        tree.searchBox(new Point3d(p.x - tolerance, p.y - tolerance, -Double.MAX_VALUE), new Point3d(p.x + tolerance,
                p.y + tolerance, Double.MAX_VALUE), found);
        double bestDistance = tolerance;
        double bestZ = Double.NaN;
        double[] hit = new double[2];
        for (PolygonBrep.Polygon polygon : found)
        {
            Point3d[] points = polygon.getPoints();
            for (int i = 1; i + 1 < points.length; i++)
            {
                planDistanceToTriangle(p, points[0], points[i], points[i + 1], hit);
                if (hit[0] < bestDistance - TINY || (hit[0] <= bestDistance + TINY && !(hit[1] <= bestZ)))
                {
                    bestDistance = Math.min(bestDistance, hit[0]);
                    bestZ = hit[1];
                }
            }
        }
        return new Point(p.x, p.y, Double.isNaN(bestZ) ? p.z : bestZ);
    }

    /**
     * Sets hit to the plan distance of p from the triangle and the height of the triangle point
     * nearest in plan.
     */
    private static void planDistanceToTriangle(Tuple3d p, Point3d a, Point3d b, Point3d c, double[] hit)
    {
        double area2 = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
        if (Math.abs(area2) > TINY)
        {
            double wa = ((b.x - p.x) * (c.y - p.y) - (b.y - p.y) * (c.x - p.x)) / area2;
            double wb = ((c.x - p.x) * (a.y - p.y) - (c.y - p.y) * (a.x - p.x)) / area2;
            double wc = 1 - wa - wb;
            if (wa >= 0 && wb >= 0 && wc >= 0)
            {
                hit[0] = 0;
                hit[1] = wa * a.z + wb * b.z + wc * c.z;
                return;
            }
        }
        hit[0] = Double.MAX_VALUE;
        Point3d[] v = { a, b, c };
        Point3d flatP = new Point3d(p.x, p.y, 0);
        Point3d foot = new Point3d();
        for (int i = 0; i < 3; i++)
        {
            Point3d s = v[i], e = v[(i + 1) % 3];
            double t = projectPointOnLine(flatP, new Point3d(s.x, s.y, 0), new Point3d(e.x, e.y, 0), foot, false);
            double d = Math.sqrt(distanceSquared2d(flatP, foot));
            double z = s.z + t * (e.z - s.z);
            if (d < hit[0] - TINY || (d <= hit[0] + TINY && z > hit[1]))
            {
                hit[0] = Math.min(hit[0], d);
                hit[1] = z;
            }
        }
    }

    public static ArrayList<Point[]> liftPolygons(ArrayList<Point[]> polygons, Bintree<PolygonBrep.Polygon> tree)
    {
        return liftPolygons(polygons, tree, LIFT_TOLERANCE);
    }

    /**
     * Copies of the polygons with every point lifted by liftPoint.
     */
    public static ArrayList<Point[]> liftPolygons(ArrayList<Point[]> polygons, Bintree<PolygonBrep.Polygon> tree,
            double tolerance)
    {
        ArrayList<Point[]> result = new ArrayList<>(polygons.size());
        for (Point[] polygon : polygons)
        {
            Point[] lifted = new Point[polygon.length];
            for (int i = 0; i < polygon.length; i++)
            {
                lifted[i] = liftPoint(tree, polygon[i], tolerance);
            }
            result.add(lifted);
        }
        return result;
    }

    // ---------------------------------------------------------------- distances between meshes

    private static SceneModel getSceneModel()
    {
        return Java3dPlugin.getInstance().getSceneModel();
    }

    private static List<Point3d[]> readTriangles(TriangleIterator iterator)
    {
        iterator.reset();
        ArrayList<Point3d[]> triangles = new ArrayList<>(Math.max(1, iterator.size()));
        while (iterator.hasNext())
        {
            Point3d[] triangle = { new Point3d(), new Point3d(), new Point3d() };
            iterator.next(triangle[0], triangle[1], triangle[2]);
            triangles.add(triangle);
        }
        return triangles;
    }

    private static double[][] getBoxes(List<Point3d[]> triangles)
    {
        double[][] boxes = new double[triangles.size()][];
        for (int i = 0; i < boxes.length; i++)
        {
            Point3d lower = new Point3d();
            Point3d upper = new Point3d();
            getBoundingBox(triangles.get(i), lower, upper);
            boxes[i] = new double[] { lower.x, lower.y, lower.z, upper.x, upper.y, upper.z };
        }
        return boxes;
    }

    private static double boxGap(double[] a, double[] b, int axis)
    {
        return Math.max(0, Math.max(a[axis] - b[axis + 3], b[axis] - a[axis + 3]));
    }

    /**
     * Shortest 3-D distance between two triangle sets, with the closest points in p1 and p2.
     *
     * @return Double.MAX_VALUE when a set is empty
     */
    public static double distance(TriangleIterator iter1, TriangleIterator iter2, Point3d p1, Point3d p2)
    {
        List<Point3d[]> t1 = readTriangles(iter1), t2 = readTriangles(iter2);
        double[][] b1 = getBoxes(t1), b2 = getBoxes(t2);
        double best = Double.MAX_VALUE;
        Point3d a = new Point3d(), b = new Point3d();
        for (int i = 0; i < b1.length && best > 0; i++)
        {
            for (int j = 0; j < b2.length && best > 0; j++)
            {
                double gx = boxGap(b1[i], b2[j], 0), gy = boxGap(b1[i], b2[j], 1), gz = boxGap(b1[i], b2[j], 2);
                if (gx * gx + gy * gy + gz * gz < best)
                {
                    double d = triangleTriangleDistanceSqr(t1.get(i), t2.get(j), a, b);
                    if (d < best)
                    {
                        best = d;
                        p1.set(a);
                        p2.set(b);
                    }
                }
            }
        }
        return best == Double.MAX_VALUE ? best : Math.sqrt(best);
    }

    public static double distance(SEntity entity1, SEntity entity2, Point3d p1, Point3d p2)
    {
        SceneModel sm = getSceneModel();
        return distance(sm.getTriangleIterator(entity1), sm.getTriangleIterator(entity2), p1, p2);
    }

    private static double triangleTriangleDistanceSqr(Point3d[] a, Point3d[] b, Point3d pa, Point3d pb)
    {
        Point3d q1 = new Point3d(), q2 = new Point3d();
        for (int k = 0; k < 2; k++)
        {
            Point3d[] s = k == 0 ? a : b, t = k == 0 ? b : a;
            for (int i = 0; i < 3; i++)
            {
                char code = segmentTriangleIntersection(s[i], s[(i + 1) % 3], t[0], t[1], t[2], q1, 0);
                if (code == 'i' || code == 'e' || code == 'p')
                {
                    pa.set(q1);
                    pb.set(q1);
                    return 0;
                }
            }
        }
        double best = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                double d = closestSegmentSegment(a[i], a[(i + 1) % 3], b[j], b[(j + 1) % 3], q1, q2);
                if (d < best)
                {
                    best = d;
                    pa.set(q1);
                    pb.set(q2);
                }
            }
            double d = trianglePointDistanceSqr(b[0], b[1], b[2], a[i], q2);
            if (d < best)
            {
                best = d;
                pa.set(a[i]);
                pb.set(q2);
            }
            d = trianglePointDistanceSqr(a[0], a[1], a[2], b[i], q1);
            if (d < best)
            {
                best = d;
                pa.set(q1);
                pb.set(b[i]);
            }
        }
        return best;
    }

    /**
     * Differences a - b of all point pairs, each as {a - b, a, b}.
     */
    private static double[][] differences(Tuple3d[] a, Tuple3d[] b)
    {
        double[][] d = new double[a.length * b.length][];
        int k = 0;
        for (Tuple3d p : a)
        {
            for (Tuple3d q : b)
            {
                d[k++] = new double[] { p.x - q.x, p.y - q.y, p.z - q.z, p.x, p.y, p.z, q.x, q.y, q.z };
            }
        }
        return d;
    }

    private static double[] lerp(double[] p, double[] q, double t)
    {
        double[] r = new double[p.length];
        for (int k = 0; k < p.length; k++)
        {
            r[k] = p[k] + t * (q[k] - p[k]);
        }
        return r;
    }

    /**
     * The closest pair of points a in conv(a), b in conv(b) at the same height, as {a - b, a, b},
     * or null when the sets share no height. The candidates are the points of the difference set
     * conv(a) - conv(b) on the plane z = 0.
     */
    private static double[] horizontalSection(Tuple3d[] a, Tuple3d[] b)
    {
        double[][] d = differences(a, b);
        ArrayList<double[]> section = new ArrayList<>();
        for (int k = 0; k < d.length; k++)
        {
            if (Math.abs(d[k][2]) <= SECTION_TOLERANCE)
            {
                section.add(d[k]);
            }
            for (int l = k + 1; l < d.length; l++)
            {
                if ((d[k][2] < -SECTION_TOLERANCE && d[l][2] > SECTION_TOLERANCE)
                        || (d[k][2] > SECTION_TOLERANCE && d[l][2] < -SECTION_TOLERANCE))
                {
                    section.add(lerp(d[k], d[l], d[k][2] / (d[k][2] - d[l][2])));
                }
            }
        }
        return section.isEmpty() ? null : closestToOrigin2d(section);
    }

    /**
     * Point of the plan convex hull of the given points nearest to the origin.
     */
    private static double[] closestToOrigin2d(List<double[]> points)
    {
        points.sort((p, q) -> p[0] != q[0] ? Double.compare(p[0], q[0]) : Double.compare(p[1], q[1]));
        ArrayList<double[]> hull = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++)
        {
            int start = hull.size();
            for (int i = 0; i < points.size(); i++)
            {
                double[] p = points.get(pass == 0 ? i : points.size() - 1 - i);
                while (hull.size() >= start + 2 && cross2d(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0)
                {
                    hull.remove(hull.size() - 1);
                }
                hull.add(p);
            }
            hull.remove(hull.size() - 1);
        }
        if (hull.isEmpty())
        {
            hull.add(points.get(0));
        }
        int m = hull.size();
        if (m >= 3)
        {
            double[] origin = new double[9];
            for (int i = 1; i + 1 < m; i++)
            {
                double[] h0 = hull.get(0), h1 = hull.get(i), h2 = hull.get(i + 1);
                double area = cross2d(h0, h1, h2);
                double w0 = cross2d(origin, h1, h2) / area, w1 = cross2d(h0, origin, h2) / area;
                if (w0 >= 0 && w1 >= 0 && w0 + w1 <= 1)
                {
                    return lerp(lerp(h0, h1, w1 / Math.max(TINY, w0 + w1)), h2, 1 - w0 - w1);
                }
            }
        }
        double[] best = hull.get(0);
        for (int i = 0; i < (m == 2 ? 1 : m); i++)
        {
            double[] p = hull.get(i), q = hull.get((i + 1) % m);
            double ex = q[0] - p[0], ey = q[1] - p[1];
            double lengthSquared = ex * ex + ey * ey;
            double[] c = lengthSquared > 0 ? lerp(p, q, clamp(-(p[0] * ex + p[1] * ey) / lengthSquared)) : p;
            if (c[0] * c[0] + c[1] * c[1] < best[0] * best[0] + best[1] * best[1])
            {
                best = c;
            }
        }
        return best;
    }

    private static double cross2d(double[] o, double[] a, double[] b)
    {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }

    /**
     * Shortest horizontal connection between two triangle sets, p1 on the first and p2 on the
     * second at the same height.
     *
     * @return Double.MAX_VALUE when the sets share no height
     */
    public static double horizontalDistance(TriangleIterator iter1, TriangleIterator iter2, Point3d p1, Point3d p2)
    {
        List<Point3d[]> t1 = readTriangles(iter1), t2 = readTriangles(iter2);
        double[][] b1 = getBoxes(t1), b2 = getBoxes(t2);
        double best = Double.MAX_VALUE;
        for (int i = 0; i < b1.length && best > 0; i++)
        {
            for (int j = 0; j < b2.length && best > 0; j++)
            {
                double gx = boxGap(b1[i], b2[j], 0), gy = boxGap(b1[i], b2[j], 1);
                if (boxGap(b1[i], b2[j], 2) > SECTION_TOLERANCE || gx * gx + gy * gy >= best * best)
                {
                    continue;
                }
                double[] r = horizontalSection(t1.get(i), t2.get(j));
                if (r != null && Math.hypot(r[0], r[1]) < best)
                {
                    best = Math.hypot(r[0], r[1]);
                    p1.set(r[3], r[4], r[5]);
                    p2.set(r[6], r[7], r[8]);
                }
            }
        }
        return best;
    }

    public static double horizontalDistance(SEntity entity1, SEntity entity2, Point3d p1, Point3d p2)
    {
        SceneModel sm = getSceneModel();
        return horizontalDistance(sm.getTriangleIterator(entity1), sm.getTriangleIterator(entity2), p1, p2);
    }

    /**
     * Lowest and highest point of the difference set conv(a) - conv(b) on the vertical line
     * through the origin, each as {a - b, a, b}, or null when the sets do not overlap in plan.
     */
    private static double[][] verticalSection(Tuple3d[] a, Tuple3d[] b)
    {
        double[][] d = differences(a, b);
        double[][] range = new double[2][];
        double[] o = new double[9];
        for (int k = 0; k < d.length; k++)
        {
            if (Math.abs(d[k][0]) <= SECTION_TOLERANCE && Math.abs(d[k][1]) <= SECTION_TOLERANCE)
            {
                addToRange(range, d[k]);
            }
            for (int l = k + 1; l < d.length; l++)
            {
                double lk = Math.hypot(d[k][0], d[k][1]), ll = Math.hypot(d[l][0], d[l][1]);
                double cross = d[k][0] * d[l][1] - d[k][1] * d[l][0];
                if (lk + ll > SECTION_TOLERANCE && Math.abs(cross) <= SECTION_TOLERANCE * (lk + ll)
                        && d[k][0] * d[l][0] + d[k][1] * d[l][1] <= 0)
                {
                    addToRange(range, lerp(d[k], d[l], lk / (lk + ll)));
                }
                for (int m = l + 1; m < d.length; m++)
                {
                    double area = cross2d(d[k], d[l], d[m]);
                    if (Math.abs(area) > SECTION_TOLERANCE)
                    {
                        double wk = cross2d(o, d[l], d[m]) / area, wl = cross2d(d[k], o, d[m]) / area;
                        if (wk >= 0 && wl >= 0 && wk + wl <= 1)
                        {
                            addToRange(range, lerp(lerp(d[k], d[l], wl / Math.max(TINY, wk + wl)), d[m], 1 - wk - wl));
                        }
                    }
                }
            }
        }
        return range[0] == null ? null : range;
    }

    private static void addToRange(double[][] range, double[] p)
    {
        if (range[0] == null || p[2] < range[0][2])
        {
            range[0] = p;
        }
        if (range[1] == null || p[2] > range[1][2])
        {
            range[1] = p;
        }
    }

    /**
     * Shortest vertical distance between two triangle sets where they overlap in plan, and which
     * of them is above there. Touching or crossing sets give 0, ordered by their mean heights.
     */
    public static VerticalDistanceInfo verticalDistance(TriangleIterator iter1, TriangleIterator iter2)
    {
        List<Point3d[]> t1 = readTriangles(iter1), t2 = readTriangles(iter2);
        double[][] b1 = getBoxes(t1), b2 = getBoxes(t2);
        VerticalDistanceInfo info = new VerticalDistanceInfo();
        double signed = 0;
        for (int i = 0; i < b1.length && info.absDist > 0; i++)
        {
            for (int j = 0; j < b2.length && info.absDist > 0; j++)
            {
                if (boxGap(b1[i], b2[j], 0) > SECTION_TOLERANCE || boxGap(b1[i], b2[j], 1) > SECTION_TOLERANCE
                        || boxGap(b1[i], b2[j], 2) >= info.absDist)
                {
                    continue;
                }
                double[][] range = verticalSection(t1.get(i), t2.get(j));
                if (range == null)
                {
                    continue;
                }
                double[] r = range[0][2] > 0 ? range[0] : range[1][2] < 0 ? range[1]
                        : lerp(range[0], range[1], -range[0][2] / Math.max(TINY, range[1][2] - range[0][2]));
                if (Math.abs(r[2]) < info.absDist)
                {
                    info.absDist = Math.abs(r[2]);
                    signed = range[0][2] > 0 || range[1][2] < 0 ? r[2] : 0;
                    info.p1.set(r[3], r[4], r[5]);
                    info.p2.set(r[6], r[7], r[8]);
                }
            }
        }
        if (info.absDist < Double.MAX_VALUE)
        {
            if (signed == 0)
            {
                signed = meanZ(t1) - meanZ(t2);
            }
            info.order = signed >= 0 ? VerticalDistanceOrder.FirstAbove : VerticalDistanceOrder.SecondAbove;
        }
        return info;
    }

    private static double meanZ(List<Point3d[]> triangles)
    {
        double sum = 0;
        for (Point3d[] triangle : triangles)
        {
            sum += triangle[0].z + triangle[1].z + triangle[2].z;
        }
        return sum / (3 * triangles.size());
    }

    /**
     * Shortest vertical distance, with the vertically aligned points in p1 and p2.
     *
     * @return Double.MAX_VALUE when the sets do not overlap in plan
     */
    public static double verticalDistance(TriangleIterator iter1, TriangleIterator iter2, Point3d p1, Point3d p2)
    {
        VerticalDistanceInfo info = verticalDistance(iter1, iter2);
        if (info.order != VerticalDistanceOrder.None)
        {
            p1.set(info.p1);
            p2.set(info.p2);
        }
        return info.absDist;
    }

    public static VerticalDistanceInfo verticalDistance(SEntity entity1, SEntity entity2)
    {
        SceneModel sm = getSceneModel();
        return verticalDistance(sm.getTriangleIterator(entity1), sm.getTriangleIterator(entity2));
    }

    public static double verticalDistance(SEntity entity1, SEntity entity2, Point3d p1, Point3d p2)
    {
        SceneModel sm = getSceneModel();
        return verticalDistance(sm.getTriangleIterator(entity1), sm.getTriangleIterator(entity2), p1, p2);
    }

    // ---------------------------------------------------------------- components

    /**
     * A geometry of the given type of the entity, searched in its geometries, their multi
     * geometry members and the base solids of their CSG solids; null if there is none.
     */
    public static <T extends GEntity> T getGeometry(SEntity entity, Class<T> type)
    {
        for (GEntity geometry : entity.getGeometries())
        {
            T found = findGeometry(geometry, type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static <T extends GEntity> T findGeometry(Object geometry, Class<T> type)
    {
        if (type.isInstance(geometry))
        {
            return type.cast(geometry);
        }
        if (geometry instanceof CSGSolid)
        {
            return findGeometry(((CSGSolid) geometry).getFirstSolid(), type);
        }
        if (geometry instanceof MultiGeometry)
        {
            for (GEntity member : ((MultiGeometry) geometry).getGeometries())
            {
                T found = findGeometry(member, type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    public static double getVolume(TriangleIterator iterator)
    {
        return Math.abs(new PolygonBrep(iterator).getVolume());
    }

    public static double getVolume(SEntity entity)
    {
        return getVolume(getSceneModel().getTriangleIterator(entity));
    }

    public static PolygonBrep createPolygonBrep(SWall wall)
    {
        return new PolygonBrep(wall);
    }

    /**
     * Thickness of a plate-like solid, twice its volume over its surface area; 0 without surface.
     */
    public static double calculateThicknessEstimate(PolygonBrep brep)
    {
        double surface = 0;
        for (int i = 0; i < brep.getNumberOfPolygons(); i++)
        {
            surface += polygonArea3D(brep.getPolygon(i));
        }
        double volume = Math.abs(VolumeUnitType.CUBIC_MILLIMETER.getExternalValue(brep.getVolume()));
        return surface > 0 ? 2 * volume / surface : 0;
    }

    /**
     * Thickness of the intersection solid of the intersected and intersecting solids, or -1 when
     * it is empty.
     */
    public static double calculateIntersectionThickness(PolygonBrep intersection, PolygonBrep intersected,
            PolygonBrep intersecting)
    {
        return intersection.getNumberOfPolygons() > 0 ? calculateThicknessEstimate(intersection) : -1;
    }

    /**
     * Area-weighted centre of the surface triangles of the entity.
     */
    public static Point3d getEntityShellMassCenter(SEntity entity)
    {
        Point3d center = new Point3d();
        Point3d centroid = new Point3d();
        Vector3d n = new Vector3d();
        double total = 0;
        for (Point3d[] t : readTriangles(getSceneModel().getTriangleIterator(entity)))
        {
            triangleCrossProduct(t[0], t[1], t[2], n);
            double area = n.length();
            mean(t, centroid);
            center.scaleAdd(area, centroid, center);
            total += area;
        }
        if (total > 0)
        {
            center.scale(1.0 / total);
        }
        return center;
    }

    public static boolean checkComponentsVolumetricEquality(SEntity component1, SEntity component2)
    {
        return VolumetricEquality.checkComponentsVolumetricEquality(component1, component2);
    }

    /**
     * Hash of the global vertex positions of the entity, rounded to 0.1 mm.
     */
    public static long calculateGeometryHashValue(SEntity entity)
    {
        PointIterator iterator = getSceneModel().getPointIterator(entity);
        Point3d p = new Point3d();
        long hash = 0;
        while (iterator.hasNext())
        {
            iterator.next(p);
            hash = GeometryCache.getHashValue(p, hash);
        }
        return hash;
    }
}
