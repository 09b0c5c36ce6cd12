/*
 * Computes Boolean combinations of polygon boundary representations by cutting and classifying
 * their faces. operate first sorts each solid's polygons into those whose boxes miss the other
 * solid and those that may touch it. It cuts the touching ones against the other solid's planes
 * and fans them into triangles. It then keeps each triangle by where its centre lies relative to
 * the other solid, found by casting rays in fixed pseudo-random directions. The static helpers
 * build on operate: overlapping solids are merged pairwise in a tree, disjoint ones are simply
 * concatenated, and extrusions are unions of triangular prisms.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.geometry.bintree.Bintree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * {@link SolidOperation} implements solid operations for polygon B-reps. It works at the polygon
 * level. It works for both convex and non-convex solids.
 * <p>
 * The following operations are supported:
 * <ul>
 * <li>Solid difference: solid1 - solid2</li>
 * <li>Solid union: solid1 + solid2 (or a union of several solids)</li>
 * <li>Solid intersection: solid1 * solid2 (or an intersection of several solids)</li>
 * </ul>
 * <p>
 * The inputs and the output of an operation are {@link PolygonBrep} objects.
 */
public class SolidOperation
{
    /**
     * Count of precomputed ray directions that getPointLocation may try for one point before it
     * gives up and returns 0.
     */
    private static final int N_RANDOMS = 100;
    /**
     * Unit ray directions filled once by the static initializer and shared read-only by every
     * instance.
     */
    private static final Vector3d[] RANDOM_VECTORS = new Vector3d[N_RANDOMS];

    /** A default tolerance for geometry operations. */
    public static final double DEFAULT_TOLERANCE = 5.0;

    /**
     * Distance slack used to grow bounding boxes and to decide whether a point lies on a face's
     * plane, in the same units as the coordinates.
     */
    private double tolerance = DEFAULT_TOLERANCE;
    /**
     * Per-component distance below which two triangle corners count as coincident, so the triangle
     * is dropped by isSmallTriangle.
     */
    private double smallestTriangle = 0.01;

    private PolygonBrep solid1;
    private PolygonBrep solid2;

    /**
     * Chosen result of operate; the DifferenceUp and DifferenceDown cases also make operate
     * replace solid1 with an extrusion before combining.
     */
    private Type type;

    /**
     * Selects which classified pieces operate copies into the result and whether solid1 is first
     * extruded.
     */
    public enum Type
    {
        /**
         * Compute the difference of two solids {@code solid1} - {@code solid2}. The result is
         * returned as a new B-rep.
         */
        Difference,

        /**
         * Keeps the parts of each solid that lie inside the other.
         */
        Intersection,

        /**
         * Keeps the parts of each solid that lie outside the other, plus one copy of faces the two
         * share with the same facing.
         */
        Union,

        /** Just add two meshes to each other without any triangulation */
        FastUnion,

        /**
         * {@code solid1} is first extruded upwards, then {@code solid2} is subtracted from it.
         */
        DifferenceUp,

        /**
         * {@code solid1} is first extruded downwards, then {@code solid2} is subtracted from it.
         */
        DifferenceDown,

        /**
         * Only the parts of {@code solid1} that lie outside {@code solid2} are kept.
         */
        DifferenceOutside
    }

    /**
     * Constructs a solid operation.
     *
     * @param solid1 The first solid of the operation. Used as an input.
     * @param solid2 The second solid of the operation. Used as an input.
     * @param type Type of the operation.
     */
    public SolidOperation(PolygonBrep solid1, PolygonBrep solid2, Type type)
    {
        this.solid1 = solid1;
        this.solid2 = solid2;
        this.type = type;
    }

    /**
     * Sets the size of the smallest possible triangle in the final result. The smallest triangle
     * really created can be a bit larger.
     *
     * @param smallestTriangle The size of the smallest possible triangle.
     */
    public void setSmallestTriangle(double smallestTriangle)
    {
        this.smallestTriangle = smallestTriangle;
    }

    /**
     * Sets the tolerance used in the geometric comparisons.
     * 
     * @param tolerance The tolerance.
     */
    public void setTolerance(double tolerance)
    {
        this.tolerance = tolerance;
    }

    /** Sets the first solid of the operation. */
    public void setSolid1(PolygonBrep solid1)
    {
        this.solid1 = solid1;
    }

    /** Sets the second solid of the operation. */
    public void setSolid2(PolygonBrep solid2)
    {
        this.solid2 = solid2;
    }

    /** Sets the type of the operation. */
    public void setType(Type type)
    {
        this.type = type;
    }

    /**
     * Scratch points and vectors reused by splitPolygons, divideToInAndOut and getPointLocation,
     * so calls on one instance must not overlap.
     */
    private final Point3d min1 = new Point3d();
    private final Point3d max1 = new Point3d();
    private final Point3d min2 = new Point3d();
    private final Point3d max2 = new Point3d();
    private final Point3d intersection = new Point3d();
    private final Vector3d cross = new Vector3d();

    /**
     * Executes the operation.
     *
     * @return The resulting B-rep.
     */
    public PolygonBrep operate()
    {
        // Plain concatenation: no splitting or classification, so overlapping solids keep their
        // interior faces.
        if (type == Type.FastUnion) {
            int size = solid1.getNumberOfPolygons() + solid2.getNumberOfPolygons();
            PolygonBrep result = new PolygonBrep(size);
            result.addPolygons(solid1);
            result.addPolygons(solid2);
            return result;
        }

        // The extrusion is stored back into the solid1 field, so a later operate call on the same
        // instance starts from the extruded solid.
        if (type == Type.DifferenceUp) {
            solid1 = createPolygonBrepExtrusion(solid1, new Vector3d(0, 0, 1), 100000);
        } else if (type == Type.DifferenceDown) {
            solid1 = createPolygonBrepExtrusion(solid1, new Vector3d(0, 0, -1), 100000);
        }

        // Polygons of solid1 whose boxes may touch solid2 go to in1; the rest cannot meet solid2
        // and are kept or dropped whole by the switch below.
        PolygonBrep in1 = new PolygonBrep(solid1.getNumberOfPolygons());
        PolygonBrep totallyOut1 = new PolygonBrep(solid1.getNumberOfPolygons());
        divideToInAndOut(solid1, solid2, in1, totallyOut1);

        PolygonBrep in2 = new PolygonBrep(solid2.getNumberOfPolygons());
        PolygonBrep totallyOut2 = new PolygonBrep(solid2.getNumberOfPolygons());
        divideToInAndOut(solid2, solid1, in2, totallyOut2);

        // The copy is taken before in1 is cut, so in2 is split by the planes of the uncut polygons
        // of in1.
        PolygonBrep in1Copy = new PolygonBrep(in1);
        splitPolygons(in1, in2);
        splitPolygons(in2, in1Copy);

        // Classification later uses the centre of the first three corners, which only matches the
        // whole polygon once every polygon is a triangle.
        triangulateConvexPolygons(in1);
        triangulateConvexPolygons(in2);

        PolygonBrep result = new PolygonBrep();
        switch (type) {
        case Union:
            result.addPolygons(totallyOut1);
            result.addPolygons(totallyOut2);
            // A triangle of solid1 coplanar with a same-facing face of solid2 is kept here, while
            // the matching triangle of solid2 fails the Outside-only test below, so the shared
            // face appears once.
            addPolygons(in1, solid2, result, Outside | OnSurface, false);
            addPolygons(in2, solid1, result, Outside, false);
            break;
        case DifferenceUp:
        case DifferenceDown:
        case Difference:
            result.addPolygons(totallyOut1);
            // OnInnerSurface keeps a solid1 face that touches an opposite-facing face of solid2,
            // since the removed volume lies on the far side of it.
            addPolygons(in1, solid2, result, Outside | OnInnerSurface, false);
            // Triangles of solid2 inside solid1 become the walls of the cut; they are reversed so
            // their normals point away from the remaining material.
            addPolygons(in2, solid1, result, Inside, true);
            break;
        case Intersection:
            // totallyOut1 is outside
            addPolygons(in1, solid2, result, Inside | OnInnerSurface | OnSurface, false);
            addPolygons(in2, solid1, result, Inside | OnInnerSurface, false);
            break;
        case DifferenceOutside:
            result.addPolygons(totallyOut1);
            addPolygons(in1, solid2, result, Outside, false);
            break;
        }

        return result;
    }

    /**
     * Cuts each polygon of polygons by the plane of every polygon in bounds whose tolerance-grown
     * box overlaps the polygon's box, so no resulting piece crosses any of those planes.
     */
    private void splitPolygons(PolygonBrep polygons, PolygonBrep bounds)
    {
        for (int i = 0; i < bounds.getNumberOfPolygons(); i++) {
            bounds.getBox(i, min1, max1);
            GeomUtils.addToleranceToBox(min1, max1, tolerance);
            // The inner loop walks indices downward from the count taken when it starts, so
            // splitPolygon may remove the current index and add pieces while lower indices are
            // still visited.
            for (int index = polygons.getNumberOfPolygons() - 1; index >= 0; index--) {
                if (GeomUtils.boxBoxIntersection(min1, max1, polygons.getBoxMin(index), polygons.getBoxMax(index))) {
                    // split
                    Vector3d planeNormal = bounds.getNormal(i);
                    cross.cross(polygons.getNormal(index), planeNormal);
                    // The squared length of the cross product of the two normals is small when the
                    // faces are nearly parallel; such a plane cannot cut the polygon usefully and
                    // is skipped.
                    if (cross.lengthSquared() > 0.001) // the triangles aren't parallel
                    {
                        // The first corner of the bounding polygon, with its normal, defines the
                        // cutting plane.
                        Point3d planePoint = bounds.getPolygon(i)[0];
                        splitPolygon(polygons, index, planePoint, planeNormal);
                    }
                }
            }
        }
    }

    /**
     * Copies into result each polygon whose centre lies, relative to bound, in one of the
     * locations set in the side bit mask; reversed flips both vertex order and normal.
     */
    private void addPolygons(PolygonBrep polygons, PolygonBrep bound, PolygonBrep result, int side,
            boolean reversed)
    {
        Point3d center = new Point3d();
        // Shared by every getPointLocation call in this loop so that the ray that last gave a
        // consistent answer is tried first for the next triangle.
        AtomicInteger workingIndex = new AtomicInteger(0);
        for (int i = 0; i < polygons.getNumberOfPolygons(); i++) {
            Point3d[] polygon = polygons.getPolygon(i);

            if (isSmallTriangle(polygon, smallestTriangle)) {
                continue;
            }

            triangleAveragePoint(polygon, center);
            Vector3d normal = polygons.getNormal(i);
            // A location of 0, when no ray gave a consistent answer, matches no side bit, so the
            // polygon is dropped.
            if ((side & getPointLocation(center, normal, bound, workingIndex)) != 0) {
                if (reversed) {
                    Vector3d inverse = new Vector3d(normal);
                    inverse.negate();
                    result.addPolygonReversed(polygon, inverse);
                } else {
                    result.addPolygon(polygon, normal, null, null);
                }
            }
        }
    }

    /**
     * True only for triangles with two corners equal within size on every axis; epsilonEquals
     * compares the largest per-component difference, so with size 0.01 corners (0,0,0) and
     * (0.005,0.008,0) count as equal.
     */
    private static boolean isSmallTriangle(Point3d[] tri, double size)
    {
        // it's too small since it can't be very scewed either because it comes from
        // a split operation
        return tri.length == 3 && (tri[0].epsilonEquals(tri[1], size) //
        || tri[1].epsilonEquals(tri[2], size) //
        || tri[2].epsilonEquals(tri[0], size));
    }

    /**
     * Scratch list that receives the bintree's ray candidates in getPointLocation; cleared before
     * each search.
     */
    private final ArrayList<PolygonBrep.Polygon> polygons = new ArrayList<>();

    /**
     * Bit flags returned by getPointLocation and combined with | into the side mask of
     * addPolygons.
     */
    static final int Inside = 0x1;
    static final int Outside = 0x2;
    static final int OnSurface = 0x4;
    static final int OnInnerSurface = 0x8;

    private static final double ONE_THIRD = (1.0 / 3.0);
    private static final double ZERO = 0.0;

    /**
     * Classifies p against brep: Outside if p is beyond brep's tolerance-grown box, an on-surface
     * flag if a ray hits a nearly parallel face whose plane lies within tolerance of p, otherwise
     * Inside or Outside by counting hits along a ray. Returns 0 when no ray in RANDOM_VECTORS
     * gives agreeing counts.
     */
    int getPointLocation(Point3d p, Vector3d normal, PolygonBrep brep, AtomicInteger workingIndex)
    {
        brep.getBoundingBox(brepBoundingMin, brepBoundingMax);
        if (!GeomUtils.pointBoxIntersects(p, brepBoundingMin, brepBoundingMax, tolerance)) {
            return Outside;
        }

        for (int i = workingIndex.get(); i < N_RANDOMS; i++) {
            // Calculate ray from p point in the direction of a random vector.
            Vector3d rayDir = RANDOM_VECTORS[i];
            // in1 counts hits ahead of p along the ray and in2 counts hits behind it, each by the
            // value GeomUtils.dot returns for the hit point, so one ray gives two independent
            // inside tests.
            int in1 = 0;
            int in2 = 0;
            int onSurfaceValue = 0;
            Bintree<PolygonBrep.Polygon> bintree = brep.getPolygonBintree();
            polygons.clear();
            // The bintree returns only candidate polygons along the ray; each one is still tested
            // exactly below.
            bintree.searchRay(p, rayDir, false, polygons);
            for (int j = 0; j < polygons.size(); j++) {
                PolygonBrep.Polygon polygpon = polygons.get(j);
                Point3d[] tri = polygpon.getPoints();
                if (GeomUtils.rayTriangleIntersection(p, rayDir, tri[0], tri[1], tri[2],
                        intersection, false) == 'i') {
                    // The ray hits the triangle. A parallel triangle lying on the point means the
                    // point is on the surface; otherwise count the hit on the side of the ray it
                    // lies on.
                    Vector3d triNormal = polygpon.getNormal();
                    double dot = normal.dot(triNormal);
                    // |dot| above 0.95 means the hit face is within about 18 degrees of parallel
                    // to the face being classified; a same-facing one yields OnSurface and an
                    // opposite-facing one OnInnerSurface.
                    if ((dot < -0.95 || dot > 0.95)
                            && GeomUtils.pointPlaneDistance(p, tri[0], triNormal) < tolerance) {
                        onSurfaceValue |= ((dot < ZERO) ? OnInnerSurface : OnSurface);
                        continue;
                    }

                    double dist = GeomUtils.dot(rayDir, intersection, p);
                    // Hits within DIRECTION_TOLERANCE of p are counted in neither direction, since
                    // their side is unclear.
                    if (dist >= DIRECTION_TOLERANCE) {
                        in1++;
                    } else if (dist <= -DIRECTION_TOLERANCE) {
                        in2++;
                    }
                }
            }

            // Any on-surface hit decides at once, without checking parity.
            if (onSurfaceValue != 0) {
                return onSurfaceValue;
            }

            // Only parity matters: an odd number of crossings means p is enclosed. For example 3
            // hits ahead and 1 behind give 1 and 1, so Inside.
            in1 %= 2;
            in2 %= 2;
            if (in1 == in2) {
                workingIndex.set(i);
                return (in1 == 1) ? Inside : Outside;
            } else if (i == workingIndex.get() && i != 0) {
                i = -1; // start from scratch
            } else if (i == workingIndex.get() - 1) {
                i++;
            }
        }

        return 0;
    }

    /**
     * Stores the centroid of the first three corners in result; for (0,0,0), (3,0,0) and (0,3,0)
     * it gives (1,1,0).
     */
    static void triangleAveragePoint(Point3d[] polygon, Point3d result)
    {
        result.set(polygon[0]);
        result.add(polygon[1]);
        result.add(polygon[2]);
        result.scale(ONE_THIRD);
    }

    /**
     * Sorts the polygons of solid into in, whose boxes meet other's tolerance-grown box and may
     * need cutting, and out, whose boxes miss it and so lie wholly outside other.
     */
    private void divideToInAndOut(PolygonBrep solid, PolygonBrep other, PolygonBrep in,
            PolygonBrep out)
    {
        solid.getBoundingBox().getLower(min1);
        solid.getBoundingBox().getUpper(max1);
        other.getBoundingBox().getLower(min2);
        other.getBoundingBox().getUpper(max2);
        GeomUtils.addToleranceToBox(min2, max2, tolerance);
        if (!GeomUtils.boxBoxIntersection(min1, max1, min2, max2)) {
            // They are 100% separate.
            out.addPolygons(solid);
        } else // they intersect or solid is inside other
        if (GeomUtils.boxBoxIntersection(min1, min1, min2, max2)
                && GeomUtils.boxBoxIntersection(max1, max1, min2, max2)) {
            in.addPolygons(solid);
        } else {
            for (int i = 0; i < solid.getNumberOfPolygons(); i++) {
                Point3d[] polygon = solid.getPolygon(i);
                Vector3d normal = solid.getNormal(i);
                // This overwrites min1 and max1, which are no longer needed as solid's box at this
                // point.
                solid.getBox(i, min1, max1);
                if (GeomUtils.boxBoxIntersection(min2, max2, min1, max1)) {
                    in.addPolygon(polygon, normal, min1, max1);
                } else {
                    out.addPolygon(polygon, normal, min1, max1);
                }
            }
        }
    }

    /**
     * Grown by splitPolygon when a polygon has more than 32 corners.
     */
    private Point3d[] outPoints = new Point3d[64];
    private Point3d[] inPoints = new Point3d[64];
    private double[] distances = new double[64];
    private Point3d brepBoundingMin = new Point3d();
    private Point3d brepBoundingMax = new Point3d();

    static {
        // Add some random vectors.
        Random random = new Random(613973267);
        // A fixed seed makes every run use the same ray directions, so classification results
        // repeat exactly between runs. Components are drawn from -0.5 to 0.5 and normalized to
        // unit length.
        for (int i = 0; i < N_RANDOMS; i++) {
            double x = random.nextDouble() - 0.5;
            double y = random.nextDouble() - 0.5;
            double z = random.nextDouble() - 0.5;
            Vector3d ray = new Vector3d(x, y, z);
            ray.normalize();
            RANDOM_VECTORS[i] = ray;
        }
    }

    /**
     * Fills distances with each corner's signed distance to the plane and returns true only when
     * at least one corner is more than thickness in front of it and one more than thickness behind
     * it.
     */
    private boolean trianglePlaneIntersect(Point3d[] polygon, Point3d point, Vector3d normal,
            double thickness)
    {
        // Count the vertices on each side of the plane and store their signed distances.
        int back = 0;
        int front = 0;
        for (int i = 0; i < polygon.length; i++) {
            double dist = GeomUtils.pointPlaneDistanceSigned(polygon[i], point, normal);
            if (dist < -thickness) {
                back++;
            } else if (dist > thickness) {
                front++;
            }
            distances[i] = dist;
        }

        return front > 0 && back > 0;
    }

    private static final double MIN_TRIANGLE_SIZE = 0.001;
    /**
     * Minimum projection on a ray direction or normal that counts as a clear direction, used both
     * for ray hits and for choosing faces to extrude.
     */
    private static final double DIRECTION_TOLERANCE = 0.01;

    /**
     * Replaces polygon index of polygons with its two halves cut by the plane through p with
     * normal n, when the polygon clearly crosses that plane.
     */
    private void splitPolygon(PolygonBrep polygons, int index, Point3d p, Vector3d n)
    {
        Point3d[] polygon = polygons.getPolygon(index);
        // Each corner can add itself and one crossing point to a list, so twice the corner count
        // is enough; the resize must come before trianglePlaneIntersect, which writes into
        // distances.
        if (inPoints.length < polygon.length * 2) {
            outPoints = new Point3d[polygon.length * 2];
            inPoints = new Point3d[polygon.length * 2];
            distances = new double[polygon.length * 2];
        }

        // Determine whether the polygon crosses the plane.
        if (trianglePlaneIntersect(polygon, p, n, 0.1)) {
            Vector3d normal = polygons.getNormal(index);
            polygons.removePolygon(index);

            // Clip the polygon against the plane, collecting the points of both halves.
            int in = 0;
            int out = 0;

            // Starting from the last corner makes the first step test the closing edge from the
            // last corner to the first.
            Point3d lastPoint = polygon[polygon.length - 1];
            double lastDist = distances[polygon.length - 1];
            for (int i = 0; i < polygon.length; i++) {
                Point3d point = polygon[i];
                double dist = distances[i];

                if (dist > ZERO) {
                    if (lastDist < ZERO) {
                        // From negative to positive
                        Point3d onPlane = new Point3d();
                        // The fraction lastDist / (lastDist - dist) puts the point where the
                        // signed distance is zero: with lastDist -2 and dist 1 it is 2/3, and -2 +
                        // (2/3)*3 = 0.
                        onPlane.interpolate(lastPoint, point, lastDist / (lastDist - dist));
                        inPoints[in++] = onPlane;
                        outPoints[out++] = onPlane;
                    }

                    outPoints[out++] = point;
                } else if (dist < ZERO) {
                    if (lastDist > ZERO) {
                        // From positive to negative
                        Point3d onPLane = new Point3d();
                        onPLane.interpolate(lastPoint, point, lastDist / (lastDist - dist));
                        inPoints[in++] = onPLane;
                        outPoints[out++] = onPLane;
                    }

                    inPoints[in++] = point;
                } else {
                    // The same as the plane.
                    inPoints[in++] = point;
                    outPoints[out++] = point;
                }

                lastDist = dist;
                lastPoint = point;
            }

            // One and 2 are not polygons
            if (in > 2 && out > 2) {
                Point3d[] copyIn = new Point3d[in];
                System.arraycopy(inPoints, 0, copyIn, 0, in);
                polygons.addPolygon(copyIn, normal, null, null);

                Point3d[] copyOut = new Point3d[out];
                System.arraycopy(outPoints, 0, copyOut, 0, out);
                polygons.addPolygon(copyOut, normal, null, null);
            }
        }
    }

    /**
     * Replaces each polygon of more than three corners by a fan of triangles from its first
     * corner, which is valid for convex polygons. For example a pentagon 0..4 gives (0,1,2),
     * (0,2,3) and (0,3,4).
     */
    private void triangulateConvexPolygons(PolygonBrep brep)
    {
        if (brep.getNumberOfPolygons() > 0 && !brep.hasOnlyTriangles()) {
            // Walking downward leaves the indices still to visit unaffected when the current
            // polygon is removed and its triangles are added.
            for (int i = brep.getNumberOfPolygons() - 1; i >= 0; i--) {
                Point3d[] polygon = brep.getPolygon(i);

                if (polygon.length <= 3) {
                    continue;
                }

                Vector3d normal = brep.getNormal(i);
                brep.removePolygon(i);

                // Triangulate.
                Point3d first = polygon[0];
                for (int t1 = 1, t2 = 2; t2 < polygon.length; t1++, t2++) {
                    Point3d[] tri = new Point3d[3];
                    tri[0] = new Point(first);
                    tri[1] = new Point(polygon[t1]);
                    tri[2] = new Point(polygon[t2]);

                    // Fan triangles with two nearly coincident corners are dropped instead of
                    // being added.
                    if (!isSmallTriangle(tri, smallestTriangle)) {
                        brep.addPolygon(tri, normal, null, null);
                    }
                }
            }
        }
    }

    /**
     * Creates a prism by extruding a triangle along a direction. The resulting shape is not
     * optimized at all.
     *
     * @param p0 The first corner of the triangle.
     * @param p1 The second corner of the triangle.
     * @param p2 The third corner of the triangle.
     * @param dir The direction of the extrusion.
     * @param length The length of the extrusion.
     */
    public static PolygonBrep createTriangleExtrusion(Point3d p0, Point3d p1, Point3d p2,
            Vector3d dir, double length)
    {
        // p3, p4 and p5 are the far cap: each base corner moved length units along dir.
        Point3d p3 = new Point3d(p0);
        Point3d p4 = new Point3d(p1);
        Point3d p5 = new Point3d(p2);
        p3.scaleAdd(length, dir, p3);
        p4.scaleAdd(length, dir, p4);
        p5.scaleAdd(length, dir, p5);
        PolygonBrep result = new PolygonBrep();

        result.addPolygon(new Point3d[] {p0, p1, p2}, null, null, null);
        // The far cap has its corners in reverse order so that it faces the other way from the
        // base.
        result.addPolygon(new Point3d[] {p5, p4, p3}, null, null, null);
        // Each side quad is added as two triangles, giving eight triangles in all.
        result.addPolygon(new Point3d[] {p1, p0, p3}, null, null, null);
        result.addPolygon(new Point3d[] {p1, p3, p4}, null, null, null);
        result.addPolygon(new Point3d[] {p2, p1, p4}, null, null, null);
        result.addPolygon(new Point3d[] {p2, p4, p5}, null, null, null);
        result.addPolygon(new Point3d[] {p0, p2, p5}, null, null, null);
        result.addPolygon(new Point3d[] {p0, p5, p3}, null, null, null);

        return result;
    }

    /**
     * Builds the swept volume of brep along dir as the union of one prism per face whose normal
     * points against dir by more than DIRECTION_TOLERANCE; only the first three corners of each
     * polygon are used.
     */
    public static PolygonBrep createPolygonBrepExtrusion(PolygonBrep brep, Vector3d dir,
            double length)
    {
        Vector3d edge1 = new Vector3d();
        Vector3d edge2 = new Vector3d();
        Vector3d normal = new Vector3d();
        ArrayList<PolygonBrep> breps = new ArrayList<>();
        for (int i = 0; i < brep.getNumberOfPolygons(); i++) {
            Point3d[] tri = brep.getPolygon(i);
            edge1.sub(tri[1], tri[0]);
            edge2.sub(tri[2], tri[0]);
            normal.cross(edge1, edge2);
            double lenSqr = normal.lengthSquared();
            // Faces whose cross product has squared length 0.001 or less are treated as degenerate
            // and get no prism.
            if (lenSqr > 0.001) {
                normal.scale(1.0 / Math.sqrt(lenSqr));
                if (normal.dot(dir) < -DIRECTION_TOLERANCE) {
                    breps.add(createTriangleExtrusion(tri[0], tri[1], tri[2], dir, length));
                }
            }
        }

        return union(breps);
    }

    public static PolygonBrep difference(PolygonBrep solid, PolygonBrep... solids)
    {
        return difference(solid, Arrays.asList(solids));
    }

    public static PolygonBrep difference(double toleranceLevel, PolygonBrep solid,
            PolygonBrep... solids)
    {
        return difference(solid, Arrays.asList(solids), toleranceLevel);
    }

    public static PolygonBrep difference(PolygonBrep solid, Collection<PolygonBrep> solids)
    {
        return difference(solid, solids, null);
    }

    /**
     * Returns solid itself when there is nothing to subtract or when no subtracted solid's
     * bounding box meets solid's box; otherwise it subtracts the union of the remaining solids in
     * one operation. A null toleranceLevel keeps DEFAULT_TOLERANCE.
     */
    public static PolygonBrep difference(PolygonBrep solid, Collection<PolygonBrep> solids,
            Double toleranceLevel)
    {
        if (solids.isEmpty()) {
            return solid;
        }

        ArrayList<PolygonBrep> tmpSolids = new ArrayList<>();

        for (PolygonBrep polygonBrep : solids) {
            if (polygonBrep.getBoundingBox().intersect(solid.getBoundingBox())) {
                tmpSolids.add(polygonBrep);
            }
        }

        if (tmpSolids.isEmpty()) {
            return solid;
        }

        PolygonBrep union = union(tmpSolids);
        SolidOperation op = new SolidOperation(solid, union, Type.Difference);
        if (toleranceLevel != null) {
            op.setTolerance(toleranceLevel);
        }
        return op.operate();
    }

    public static PolygonBrep union(PolygonBrep... solids)
    {
        return union(Arrays.asList(solids));
    }

    /**
     * True as soon as any pair of boxes, each grown by additionalTolerance, overlaps; every pair
     * is checked, so the cost grows with the square of the count.
     */
    private static boolean hasBoundingBoxIntersections(PolygonBrep[] solids,
            double additionalTolerance)
    {
        Point3d min1 = new Point3d();
        Point3d min2 = new Point3d();
        Point3d max1 = new Point3d();
        Point3d max2 = new Point3d();
        for (int i = 0; i < solids.length; i++) {
            solids[i].getBoundingBox().getLower(min1);
            solids[i].getBoundingBox().getUpper(max1);
            GeomUtils.addToleranceToBox(min1, max1, additionalTolerance);

            for (int j = i + 1; j < solids.length; j++) {
                solids[j].getBoundingBox().getLower(min2);
                solids[j].getBoundingBox().getUpper(max2);
                GeomUtils.addToleranceToBox(min2, max2, additionalTolerance);

                if (GeomUtils.boxBoxIntersection(min1, max1, min2, max2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the single element itself for one solid and an empty PolygonBrep for none. Solids
     * whose grown boxes are all pairwise disjoint are just concatenated, while any overlap sends
     * the whole set through binaryTreeUnion.
     */
    public static PolygonBrep union(Collection<PolygonBrep> solids)
    {
        if (solids.size() == 1) {
            return solids.iterator().next();
        }
        if (solids.size() > 0) {
            PolygonBrep[] array = solids.toArray(new PolygonBrep[solids.size()]);
            if (hasBoundingBoxIntersections(array, DEFAULT_TOLERANCE)) {
                return binaryTreeUnion(array);
            }
            return fastUnion(solids);
        }
        return new PolygonBrep();
    }

    public static PolygonBrep fastUnion(PolygonBrep... solids)
    {
        return fastUnion(Arrays.asList(solids));
    }

    /**
     * Concatenates all polygons without any cutting; the result is only a proper solid when the
     * inputs do not overlap.
     */
    public static PolygonBrep fastUnion(Collection<PolygonBrep> solids)
    {
        if (solids.size() == 1) {
            return solids.iterator().next();
        }
        if (solids.size() > 1) {
            int nPolygons = 0;
            for (PolygonBrep solid : solids) {
                nPolygons += solid.getNumberOfPolygons();
            }
            PolygonBrep result = new PolygonBrep(nPolygons);

            for (PolygonBrep solid : solids) {
                result.addPolygons(solid);
            }
            return result;
        }
        return new PolygonBrep();
    }

    public static PolygonBrep intersection(PolygonBrep solid, PolygonBrep... solids)
    {
        return intersection(solid, Arrays.asList(solids));
    }

    /**
     * Intersects solid with the union of the other solids, not with each of them in turn; an empty
     * collection returns solid itself.
     */
    public static PolygonBrep intersection(PolygonBrep solid, Collection<PolygonBrep> solids)
    {
        if (solids.isEmpty()) {
            return solid;
        }
        PolygonBrep union = union(solids);
        SolidOperation op = new SolidOperation(solid, union, Type.Intersection);
        return op.operate();
    }

    /**
     * Orders solids by the lower corner of their bounding boxes, comparing x, then y, then z. Its
     * scratch corners make one comparator instance unsuitable for concurrent sorts.
     */
    private static final class PolygonBrepComparator implements Comparator<PolygonBrep>
    {
        private final Point3d corner1 = new Point3d();
        private final Point3d corner2 = new Point3d();

        @Override
        public int compare(PolygonBrep o1, PolygonBrep o2)
        {
            o1.getBoundingBox().getLower(corner1);
            o2.getBoundingBox().getLower(corner2);
            int result = Double.compare(corner1.x, corner2.x);
            if (result == 0) {
                result = Double.compare(corner1.y, corner2.y);
                if (result == 0) {
                    result = Double.compare(corner1.z, corner2.z);
                }
            }
            return result;
        }
    }

    /**
     * Unions the array in place by pairwise merges at doubling distances, so that each operation
     * combines two results of similar size. With five solids: step 1 merges 0+1 and 2+3, step 2
     * merges 0+2, step 4 merges 0+4, leaving the answer in slot 0.
     */
    private static PolygonBrep binaryTreeUnion(PolygonBrep[] breps)
    {
        if (breps.length > 2) {
            // Sorting by lower corner tends to place nearby solids in neighbouring slots, so early
            // merges combine solids that are likely to overlap.
            Arrays.sort(breps, new PolygonBrepComparator());
        }

        if (breps.length > 1) {
            for (int step = 1; step < breps.length; step *= 2) {
                for (int i = 0; i < breps.length; i += 2 * step) {
                    int j = i + step;
                    if (j < breps.length) {
                        SolidOperation op = new SolidOperation(breps[i], breps[j], Type.Union);
                        breps[i] = op.operate();
                        // Merged slots are cleared, and later steps only read slots at multiples
                        // of twice the previous step, which are still filled.
                        breps[j] = null;
                    }
                }
            }
        }
        return breps.length > 0 ? breps[0] : new PolygonBrep();

    }

}
