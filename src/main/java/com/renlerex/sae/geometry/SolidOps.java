package com.renlerex.sae.geometry;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Class containing common operations on solids, such as unions, intersection
 * and difference.
 */
public final class SolidOps
{
    //  misc variables
    //------------------
    public static final CSGUnion UNION = new CSGUnion();
    public static final CSGIntersection INTERSECTION = new CSGIntersection();
    public static final CSGDifference DIFFERENCE = new CSGDifference();
    public static final CSGLazyUnion LAZY_UNION = new CSGLazyUnion();


    /**
     * Constructor of the <tt>SolidOps</tt>. Cannot be instantiated.
     */
    private SolidOps()
    {
    }

    /**
     * Triangulates the polygon by using the vertices of the polygon as the
     * basis. If the polygon is already triangulated, nothing is changed.
     *
     * @param  pb The polygon to be triangulated.
     * @return The input polygon triangulated.
     */
    private static PolygonBrep triangulate(PolygonBrep pb)
    {
        // Triangulate only if it is needed
        if (!pb.hasOnlyTriangles())
        {
            // Builds a new brep from a triangulated GeometryArray and returns it in place of the
            // input.
            GeometryArray ga = GeometryFactory.getInstance().createGeometryArray(pb.getPoints(), pb.getStrips(), null, false);
            pb = new PolygonBrep(ga, null);
        }
        return pb;
    }

    /**
     * Converts the given brep into a GeometryArray, i.e. a Triangle- or
     * IndexedTriangleArray, according to what the brep contains.
     *
     * @param  pb The brep to be converted.
     * @return The converted brep.
     */
    public static GeometryArray getGeometryArray(PolygonBrep pb)
    {
        // A null transform leaves the points where they are.
        return SolidOps.toGeometryArray(pb, null);
    }

    /**
     * Constructs the <tt>GeometryArray</tt> object from the given brep's
     * polygons and the given transform.
     *
     * @param  pbrep The <tt>PolygonBrep</tt> object whose polygons are used for
     *         the conversion.
     * @param  transform Transformation applied on the <tt>PolygonBrep</tt>'s
     *         points
     * @return The <tt>GeometryArray</tt> constructed from the brep.
     */
    private static GeometryArray toGeometryArray(PolygonBrep pbrep, Transform3D transform)
    {
        Point3d[] pts = pbrep.getPoints();
        int[] strips = pbrep.getStrips();

        // Create a degenerate triangle if input is empty.
        if (pts.length < 3)
        {
            Vector3d v = new Vector3d();
            if (transform != null)
            {
                transform.get(v);
            }
            pts = new Point3d[] { new Point3d(v), new Point3d(v), new Point3d(v) };
            strips = new int[] { 3 };
        }

        // Skipped for the identity to spare per-point work. The points are transformed in place in
        // the array returned by getPoints.
        if (transform != null && !TransformationMatrix.isIdentity(transform))
        {
            for (int i = 0; i < pts.length; i++)
            {
                transform.transform(pts[i]);
            }
        }

        GeometryArray result;
        if (pbrep.hasOnlyTriangles())
        {
            result = GeometryFactory.getInstance().createGeometryArray(pts, true);
        }
        else
        {
            result = GeometryFactory.getInstance().createGeometryArray(pts, strips, null, true);
        }
        return result;
    }

    //  temporary variables
    //------------------------
    private static final Point3d LOWER = new Point3d();
    private static final Point3d UPPER = new Point3d();
    private static final Vector3d ZERO = new Vector3d();
    private static final int MAXPTS = 1024;
    /**
     * These are scratch buffers for splitPolygon. A split that yields more than MAXPTS points on
     * either side throws ArrayIndexOutOfBoundsException.
     */
    private static final Point3d[] outpts = new Point3d[MAXPTS];
    private static final Point3d[] inpts = new Point3d[MAXPTS];

    /**
     * Divides a given Polygon3d into two with regard to a plane.
     *
     * @param faces object in which split polygons are stored.
     * @param pts list of points of the polygon to split.
     * @param p point of the plane.
     * @param n normal of the plane.
     * @param faceNormal normal stored with both halves.
     */
    private static void splitPolygon(PolygonBrep faces, Point3d[] pts,
                                     Point3d p, Vector3d n, Vector3d faceNormal)
    {
        int count = pts.length;
        int out_c = 0, in_c = 0;
        double eps = 0.0001;

        // The walk starts with the closing edge from the last vertex to the first, so every edge
        // is visited once as A to B.
        Point3d ptA = pts[count - 1];
        double sideA = SolidOps.classifyPointToPlane(ptA, p, n);
        int i = -1;
        while (++i < count)
        {
            Point3d ptB = pts[i];
            double sideB = SolidOps.classifyPointToPlane(ptB, p, n);
            // Points within eps of the plane go to both halves. An edge that runs from beyond eps
            // on one side to beyond eps on the other adds its intersection point to both halves.
            if (sideB > eps)
            {
                if (sideA < -eps)
                {
                    Point3d intr = GeomUtils.linePlaneIntersect3d(p, n, ptA, ptB);
                    if (intr != null)
                    {
                        outpts[out_c++] = intr;
                        inpts[in_c++] = intr;
                    }
                }
                outpts[out_c++] = ptB;
            }
            else if (sideB < -eps)
            {
                if (sideA > eps)
                {
                    Point3d intr = GeomUtils.linePlaneIntersect3d(p, n, ptA, ptB);
                    if (intr != null)
                    {
                        outpts[out_c++] = intr;
                        inpts[in_c++] = intr;
                    }
                }
                inpts[in_c++] = ptB;
            }
            else
            {
                outpts[out_c++] = inpts[in_c++] = ptB;
            }
            ptA = ptB;
            sideA = sideB;
        }
        // A half with fewer than three points is dropped, so a side that only touches the plane
        // adds nothing.
        if (out_c > 2)
        {
            Point3d[] front = new Point3d[out_c];
            System.arraycopy(SolidOps.outpts, 0, front, 0, out_c);
            faces.addPolygon(front, faceNormal, null, null);
        }
        if (in_c > 2)
        {
            Point3d[] back = new Point3d[in_c];
            System.arraycopy(inpts, 0, back, 0, in_c);
            faces.addPolygon(back, faceNormal, null, null);
        }
    }

    /**
     * Classifies a point against a plane.
     *
     * @param p point to classify.
     * @param pt point on a plane.
     * @param n normal to the plane.
     * @return the signed distance of the point from the plane, scaled by the
     * length of the normal; positive if the point is in front of the plane.
     */
    static double classifyPointToPlane(Tuple3d p, Tuple3d pt, Tuple3d n)
    {
        // This is dot(n, p - pt). For example, n = (0,0,2), pt = (0,0,1) and p = (0,0,3) give 6 -
        // 2 = 4, which is the distance 2 times |n| = 2.
        return (n.x * p.x) + (n.y * p.y) + (n.z * p.z) -
               (n.x * pt.x) - (n.y * pt.y) - (n.z * pt.z);
    }


    /**
     * Classifies a polygon against a plane.
     *
     * @param polygon points of the polygon.
     * @param point point on a plane.
     * @param normal normal to the plane.
     * @return <code>'c'</code> if the polygon is in the plane,
     * <code>'f'</code> if in front of the plane,
     * <code>'b'</code> if in the back side of the plane,
     * <code>'s'</code> if in two sides of the plane.
     */
    private static char classifyPolygonToPlane(Point3d[] polygon, Tuple3d point, Vector3d normal)
    {
        // If the normal is NaN or 0,0,0, we assume the polygon is in front of
        // the plane without checking its points.
        if (!Double.isNaN(normal.x) && (normal.x != 0 || normal.y != 0 || normal.z != 0))
        {
            // The band is ±1 in the units of classifyPointToPlane, so it scales with |n|. With a
            // unit normal, points within 1 of the plane count as lying on it; splitPolygon uses
            // the much narrower 0.0001.
            int back = 0, front = 0, co = 0;
            // Unit must be larger than the dot product. Otherwise numerical
            // inaccuracy would lead to strange results, i.e. a triangle with
            // a point below and a point above the plane would be detected as
            // being on both sides of the plane and therefore needs to be split,
            // and for the split part resulting from the intersection point the
            // result would be the same, i.e. it also needs to be split.
            double dist, thick = 1d;

            for (int i = 0; i < polygon.length; i++)
            {
                dist = classifyPointToPlane(polygon[i], point, normal);
                if (dist < -thick)
                {
                    back++;
                    // Returns 's' as soon as points have been seen beyond the band on both sides;
                    // the remaining points are not checked.
                    if (front > 0)
                    {
                        return 's';
                    }
                }
                else if (dist > thick)
                {
                    front++;
                    if (back > 0)
                    {
                        return 's';
                    }
                }
                else
                {
                    co++;
                }
            }

            if (co == polygon.length)
            {
                return 'c';
            }
            else if (front + co == polygon.length)
            {
                return 'f';
            }
            else if (back + co == polygon.length)
            {
                return 'b';
            }
            else
            {
                return 's';
            }
        }
        else
        {
            return 'f';
        }
    }

    /**
     * Determines the relevant polygons that cross the given bounding box and
     * adds them to <code>in</code>. The other polygons are added to
     * <code>out</code>.
     *
     * @param whole  Polygon whose polygons are checked against the bounding box.
     * @param other  Bounding box whose bounds are used to determine the
     *               relevant polygons.
     * @param in     Polygon to which the relevant polygons are added.
     * @param out    Polygon to which the irrelevant polygons are added.
     */
    private static void boolGetRelevant(PolygonBrep whole,
                                        javax.media.j3d.BoundingBox other,
                                        PolygonBrep in,
                                        PolygonBrep out)
    {
        Point3d up1 = new Point3d(), low1 = new Point3d();
        other.getUpper(up1);
        other.getLower(low1);
        char inside;
        int nPolygons = whole.getNumberOfPolygons();
        for (int i = 0; i < nPolygons; i++)
        {
            Point3d[] pol = whole.getPolygon(i);
            boolean found = false;
            // Fills the shared LOWER and UPPER with polygon i's box; they are then passed to
            // addPolygon along with that polygon.
            whole.getBox(i, SolidOps.LOWER, SolidOps.UPPER);
            // Only 'i' marks a polygon as relevant; every other code sends it to out.
            inside = MathUtils.triangleBoxCross3d(pol, low1, up1);
            if (inside == 'i')
            {
                found = true;
            }
            Vector3d normal = whole.getNormal(i);
            if (found)
            {
                in.addPolygon(pol, normal, LOWER, UPPER);
            }
            else
            {
                out.addPolygon(pol, normal, LOWER, UPPER);
            }
        }
    }

    private static PolygonBrep boolCommon(Object operand1, Object operand2,
                                          Transform3D t1, Transform3D t2,
                                          CSGOperation operation)
    {
        PolygonBrep original1 = null, original2 = null;

        // combine transformations
        if (t1 != null && t2 != null && !TransformationMatrix.isIdentity(t1)
            && !TransformationMatrix.isIdentity(t2))
        {
            Transform3D relativeTransform = new Transform3D();
            relativeTransform.invert(t1);
            relativeTransform.mul(t2);
            t1 = null;
            t2 = relativeTransform;
        }

        // Transforms are applied only to TriangleArray operands; a PolygonBrep operand is used as
        // given. Any other type leaves the operand null, which fails at the polygon count below.
        if (operand1 instanceof PolygonBrep)
        {
            original1 = (PolygonBrep) operand1;
        }
        else if (operand1 instanceof TriangleArray)
        {
            TriangleArray ta = (TriangleArray) operand1;
            original1 = new PolygonBrep(ta, t1);
        }

        if (operand2 instanceof PolygonBrep)
        {
            original2 = (PolygonBrep) operand2;
        }
        else if (operand2 instanceof TriangleArray)
        {
            TriangleArray ta = (TriangleArray) operand2;
            original2 = new PolygonBrep(ta, t2);
        }

        // The lazy union takes the whole operands as rel1 and rel2 and skips the box test,
        // splitting and triangulation. The other four arguments are null.
        if (operation instanceof CSGLazyUnion)
        {
            return operation.getResult(original1, original2, null, null, null, null);
        }

        int count1 = original1.getNumberOfPolygons(), count2 = original2.getNumberOfPolygons();
        PolygonBrep in1 = new PolygonBrep(count1 / 2), in2 = new PolygonBrep(count1 / 2);
        PolygonBrep out1 = new PolygonBrep(count2 / 2), out2 = new PolygonBrep(count2 / 2);

        // get inner polygons
        boolGetRelevant(original1, original2.getBoundingBox(), in1, out1);
        boolGetRelevant(original2, original1.getBoundingBox(), in2, out2);

        // split the inner polygons
        PolygonBrep relevantCopy1 = new PolygonBrep(in1);
        PolygonBrep relevantCopy2 = new PolygonBrep(in2);
        PolygonBrep ret0 = boolSplitFaces(in1, relevantCopy2);
        PolygonBrep ret1 = boolSplitFaces(in2, relevantCopy1);

        // triangulation
        if (ret0.getNumberOfPoints() >= 3)
        {
            if (!ret0.hasOnlyTriangles())
            {
                ret0 = triangulate(ret0);
            }
        }
        if (ret1.getNumberOfPoints() >= 3)
        {
            if (!ret1.hasOnlyTriangles())
            {
                ret1 = triangulate(ret1);
            }
        }
        if (original1.getNumberOfPoints() >= 3)
        {
            if (!original1.hasOnlyTriangles())
            {
                original1 = triangulate(original1);
            }
        }
        if (original2.getNumberOfPoints() >= 3)
        {
            if (!original2.hasOnlyTriangles())
            {
                original2 = triangulate(original2);
            }
        }

        return operation.getResult(ret0, ret1, original1, original2, out1, out2);
    }

    /**
     * Divides <code>faces</code> objects with <code>edges</code> objects.
     *
     * @param faces PolygonBrep to be divided.
     * @param edges PolygonBrep that is used to divide faces.
     * @return PolygonBrep holding the divided faces.
     */
    private static PolygonBrep boolSplitFaces(PolygonBrep faces, PolygonBrep edges)
    {
        char inside;
        Vector3d normal;
        int eP = edges.getNumberOfPolygons();
        for (int i = 0; i < eP; i++)
        {
            Point3d[] pol1 = edges.getPolygon(i);
            normal = edges.getNormal(i);

            // If polygon has zero area, it can be ignored. In this case, other
            // polygons should not be split using the polygon either, because
            // the zero area polygon does not necessarily lie in the plane of
            // the polygon to be split.
            if (normal.epsilonEquals(SolidOps.ZERO, 0.001))
            {
                continue;
            }

            int fP = faces.getNumberOfPolygons();
            int k = 0;
            for (int j = 0; j < fP; j++)
            {
                // j and k always stay equal: both advance on an unsplit face, and a split undoes
                // j's step, so the face that follows the removed one is visited next at the same
                // index.
                faces.getBox(k, SolidOps.LOWER, SolidOps.UPPER);
                inside = MathUtils.triangleBoxCross3d(pol1, LOWER, UPPER);
                if (inside == 'i')
                {
                    Point3d[] pol2 = faces.getPolygon(k);
                    // The cutting plane is the cutter's plane through its first vertex, with the
                    // cutter's normal.
                    inside = classifyPolygonToPlane(pol2, pol1[0], normal);
                    if (inside == 's')
                    {
                        Vector3d faceNormal = new Vector3d(faces.getNormal(k));
                        faces.removePolygon(j);
                        j--;
                        splitPolygon(faces, pol2, pol1[0], normal, faceNormal);
                    }
                    else
                    {
                        k++;
                    }
                }
                else
                {
                    k++;
                }
            }
        }
        return faces;
    }

    /**
     * Does intersection boolean operation between operand1 and operand2 operands
     * and returns the PolygonBrep, where the operands are inside each other.
     *
     * @param o1 first operand of polygonBrep type.
     * @param o2 second operand of polygonBrep type.
     * @param t1 transformation matrix for operands1.
     * @param t2 transformation matrix for operands2.
     * @return PolygonBrep holding the intersection polygons.
     */
    @Deprecated
    public static PolygonBrep intersection(PolygonBrep o1, PolygonBrep o2, Transform3D t1, Transform3D t2)
    {
        PolygonBrep pb = SolidOps.boolCommon(o1, o2, t1, t2, INTERSECTION);
        return pb;
    }

    /**
     * Does intersection/difference/union boolean operation between operand1 and
     * operand2 operands and returns the PolygonBrep,
     *
     * @param o1 first operand of polygonBrep type.
     * @param o2 second operand of polygonBrep type.
     * @param t1 transformation matrix for operands1.
     * @param t2 transformation matrix for operands2.
     * @param operation {@link SolidOps.CSGOperation}
     * @return PolygonBrep holding the result polygons.
     */
    @Deprecated
    public static PolygonBrep operatePolygonBrep(Object o1, Object o2,
                                                 Transform3D t1, Transform3D t2,
                                                 CSGOperation operation)
    {
        PolygonBrep pb = SolidOps.boolCommon(o1, o2, t1, t2, operation);
        boolean transform = (t1 != null && !TransformationMatrix.isIdentity(t1)
                             && (t2 == null || TransformationMatrix.isIdentity(t2)));
        if (transform)
        {
            Transform3D toMCS = new Transform3D(t1);
            toMCS.invert();
            pb.transform(toMCS);
        }
        return pb;
    }

    /**
     * Create a Transform3d from a given point and direction. The point of the
     * transformation is defined by the <code>pos</code> and the direction
     * defines the rotation around the point. The result is such that 0,0,o
     * is transformed into the point in the direction defined.
     *
     * @param pos point of transformation.
     * @param dir direction of the vector represented by the tranformation.
     * @return the transformation object.
     */
    public static Transform3D createTransform(Tuple3d pos, Tuple3d dir)
    {
        Transform3D ret = new Transform3D();
        Vector3d axis = new Vector3d(pos);
        // setRotation below leaves this translation in place, so the two steps can come in either
        // order. axis is reused afterwards; the transform holds its own copy of the values.
        ret.setTranslation(axis);

        // rotation part
        Vector3d n1 = new Vector3d(dir);
        // A zero dir normalizes to NaN components.
        n1.normalize();
        // The reference axis is +Z unless dir's z is at or below -0.999. There -Z is used, so the
        // cross product below never comes from nearly opposite vectors. With that reference the
        // rotation is small or none, and a half turn about X is added afterwards so +Z ends on dir.
        Vector3d n2 = n1.z <= -0.999 ? new Vector3d(0, 0, -1) : new Vector3d(0, 0, 1);
        // When dir already matches the reference, this rotation is skipped.
        if (!n1.epsilonEquals(n2, 0.0001))
        {
            axis.cross(n1, n2);
            axis.normalize();

            double dot = n1.dot(n2);
            // A negative angle about n1 × n2 turns n2 onto n1. For example, dir (1,0,0) gives axis
            // (0,-1,0) and angle -π/2, which turns (0,0,1) into (1,0,0).
            double angle = -Math.acos(dot);
            AxisAngle4d aa = new AxisAngle4d(axis, angle);
            ret.setRotation(aa);
        }
        if (n2.z < 0)
        {
            Transform3D flip = new Transform3D();
            flip.rotX(Math.PI);
            ret.mul(flip);
        }

        return ret;
    }

    /**
     * Performs a CSG operation between two polygones and outputs the result.
     */
    public static abstract class CSGOperation
    {
        /**
         * Constructor.
         */
        private CSGOperation()
        {
        }

        /**
         * @param rel1 The first operand must be polygons that have a least one
         * vertex within the bounding box of the second operand.
         * @param rel2 The second operand must be polygons that have a least one
         * vertex within the bounding box of the first operand.
         * @param o1 The first operand from the transformation matrix t1
         * @param o2 The second operand from the transformation matrix t2
         * @param out1 The polygons of the first operand that are not in the
         * bounding box of the second operand. This set may contribute to the
         * result.
         * @param out2 The polygons of the second operand that are not in the
         * bounding box of the first operand. This set may contribute to the
         * result.
         * @return PolygonBrep holding the operation result.
         */
        public abstract PolygonBrep getResult(PolygonBrep rel1, PolygonBrep rel2,
                                              PolygonBrep o1, PolygonBrep o2,
                                              PolygonBrep out1, PolygonBrep out2);
    } // CSGOperation

    /**
     * Performs difference "-" operation on the operands.
     */
    public static final class CSGDifference extends CSGOperation
    {
        /**
         * Constructor.
         */
        private CSGDifference()
        {
            super();
        }

        /**
         * Calculates difference of the two operands.
         */
        @Override
        public PolygonBrep getResult(PolygonBrep rel1, PolygonBrep rel2,
                                     PolygonBrep o1, PolygonBrep o2,
                                     PolygonBrep out1, PolygonBrep out2)
        {
            int numPolys = out1.getNumberOfPolygons();
            PolygonBrep res = new PolygonBrep(numPolys);

            for (int i = 0; i < numPolys; i++)
            {
                // All of out1 is kept; out2 never contributes to a difference.
                res.addPolygon(out1.getPolygon(i), out1.getNormal(i), null, null);
            }

            Point3d centroid = new Point3d();
            numPolys = rel1.getNumberOfPolygons();
            for (int i = 0; i < numPolys; i++)
            {
                Point3d[] poly = rel1.getPolygon(i);
                // Polygons rejected by isOkTringle are skipped before the containment test.
                if (!MathUtils.isOkTringle(poly))
                {
                    continue;
                }
                // centroid is shared by all polygons; leastSquares overwrites it each time.
                MathUtils.leastSquares(poly, centroid);
                Vector3d normal = rel1.getNormal(i);
                // Tests a point one normal length behind the face rather than the centroid itself,
                // so a face lying on o2's surface is judged by the side its own solid is on. For
                // example, centroid (2,2,5) with normal (0,0,1) tests (2,2,4).
                centroid.sub(normal);
                char code = MathUtils.pointInShape(centroid, o2);
                if (code != 'i')
                {
                    res.addPolygon(poly, normal, null, null);
                }
            }

            numPolys = rel2.getNumberOfPolygons();
            for (int i = 0; i < numPolys; i++)
            {
                Point3d[] poly = rel2.getPolygon(i);
                if (!MathUtils.isOkTringle(poly))
                {
                    continue;
                }
                MathUtils.leastSquares(poly, centroid);
                char code = MathUtils.pointInShape(centroid, o1);
                if (code == 'i')
                {
                    // Parts of o2 that lie inside o1 bound the cut-out, so they are added with
                    // reversed orientation.
                    res.addPolygonReversed(poly, rel2.getNormal(i));
                }
            }

            return res;
        }
    } // CSGDifference

    /**
     * Performs intersection "&amp;" operation on the operands.
     */
    public static final class CSGIntersection extends CSGOperation
    {
        /**
         * Constructor.
         */
        private CSGIntersection()
        {
            super();
        }

        /**
         * Calculates intersection of the two operands.
         */
        @Override
        public PolygonBrep getResult(PolygonBrep rel1, PolygonBrep rel2,
                                     PolygonBrep o1, PolygonBrep o2,
                                     PolygonBrep out1, PolygonBrep out2)
        {
            boolean onlySurface = true;
            Point3d centroid = new Point3d();
            PolygonBrep res = new PolygonBrep();
            int numPolys1 = rel1.getNumberOfPolygons();
            int numPolys2 = rel2.getNumberOfPolygons();

            PerspectiveStatus status = null;
            // Progress is shown only above 1000 polygons, so updateFreq is then at least 10 and
            // the modulo below never divides by zero. For example, 1500 polygons report every 15.
            int updateFreq = (numPolys1 + numPolys2) / 100;

            String progressName = SaeRes.getString("CALCULATING_INTERSECTION");
            if (numPolys1 + numPolys2 > 1000)
            {
                status = Application.getApplication().getStatus();
                status.startProgress(progressName, numPolys1 + numPolys2);
            }

            for (int i = 0; i < numPolys1; i++)
            {
                if (status != null && i % updateFreq == 0)
                {
                    status.updateProgress(progressName, i);
                }

                Point3d[] poly = rel1.getPolygon(i);
                if (!MathUtils.isOkTringle(poly))
                {
                    continue;
                }

                MathUtils.leastSquares(poly, centroid);
                char code = MathUtils.pointInShape(centroid, o2);
                if (code == 'i')
                {
                    res.addPolygon(poly, null, null, null);
                    onlySurface = false;
                }
                else if (code == 's')
                {
                    res.addPolygon(poly, null, null, null);
                }
            }

            for (int i = 0; i < numPolys2; i++)
            {
                if (status != null && i % updateFreq == 0)
                {
                    status.updateProgress(progressName, i + numPolys1);
                }
                Point3d[] poly = rel2.getPolygon(i);
                if (!MathUtils.isOkTringle(poly))
                {
                    continue;
                }
                MathUtils.leastSquares(poly, centroid);
                char code = MathUtils.pointInShape(centroid, o1);
                if (code == 'i')
                {
                    res.addPolygon(poly, null, null, null);
                    onlySurface = false;
                }
            }

            // If every kept face lay only on the other operand's surface and some polygons fell
            // outside the boxes, the operands merely touch and the result is empty.
            if (onlySurface && (out1.getNumberOfPolygons() > 0 ||
                                out2.getNumberOfPolygons() > 0))
            {
                res = new PolygonBrep();
            }

            // The progress is ended only if it was started.
            if (status != null)
            {
                status.endProgress(progressName);
            }

            return res;
        }
    } // CSGIntersection


    /**
     * Performs union "|" operation on the operands.
     */
    public static final class CSGUnion extends CSGOperation
    {
        /**
         * Constructor.
         */
        private CSGUnion()
        {
            super();
        }

        /**
         * Calculates union of the two operands.
         */
        @Override
        public PolygonBrep getResult(PolygonBrep rel1, PolygonBrep rel2,
                                     PolygonBrep o1, PolygonBrep o2,
                                     PolygonBrep out1, PolygonBrep out2)
        {
            int nOut1 = out1.getNumberOfPolygons();
            int nOut2 = out2.getNumberOfPolygons();
            PolygonBrep res = new PolygonBrep(nOut1 + nOut2);

            for (int i = 0; i < nOut1; i++)
            {
                // In a union, polygons outside the other operand's box are kept unchanged.
                res.addPolygon(out1.getPolygon(i), out1.getNormal(i), null, null);
            }

            for (int i = 0; i < nOut2; i++)
            {
                res.addPolygon(out2.getPolygon(i), out2.getNormal(i), null, null);
            }

            Point3d centroid = new Point3d();
            int numPolys = rel1.getNumberOfPolygons();
            for (int i = 0; i < numPolys; i++)
            {
                Point3d[] poly = rel1.getPolygon(i);
                if (!MathUtils.isOkTringle(poly))
                {
                    continue;
                }
                MathUtils.leastSquares(poly, centroid);
                char code = MathUtils.pointInShape(centroid, o2);
                // Faces of rel1 that are not inside o2 are kept, including those on its surface.
                if (code != 'i')
                {
                    res.addPolygon(poly, rel1.getNormal(i), null, null);
                }
            }

            numPolys = rel2.getNumberOfPolygons();
            for (int i = 0; i < numPolys; i++)
            {
                Point3d[] poly = rel2.getPolygon(i);
                if (!MathUtils.isOkTringle(poly))
                {
                    continue;
                }
                MathUtils.leastSquares(poly, centroid);
                char code = MathUtils.pointInShape(centroid, o1);
                if (code == 'o' || code == 's')
                {
                    res.addPolygon(poly, rel2.getNormal(i), null, null);
                }
            }

            return res;
        }
    } // CSGUnion


    /**
     * Merges two sets of polygons together, i.e. performs union "+" operation
     * on the operands but does not make any analysis and returns the result.
     */
    public static final class CSGLazyUnion extends CSGOperation
    {
        /**
         * Constructor.
         */
        private CSGLazyUnion()
        {
            super();
        }

        /**
         * Merges two sets of polygons together.
         */
        @Override
        public PolygonBrep getResult(PolygonBrep rel1, PolygonBrep rel2,
                                     PolygonBrep o1, PolygonBrep o2,
                                     PolygonBrep out1, PolygonBrep out2)
        {
            // Here rel1 and rel2 are the whole operands, not box-filtered polygons.
            int nRel1 = rel1.getNumberOfPolygons();
            int nRel2 = rel2.getNumberOfPolygons();
            PolygonBrep res = new PolygonBrep(nRel1 + nRel2);

            res.addPolygons(rel1);
            res.addPolygons(rel2);

            return res;
        }
    } // CSGLazyUnion

    /**
     * Creates a new union from the given set of PolygonBrep objects. Result might be
     * an empty PolygonBrep
     *
     * @param breps The set of PolygonBreps to be unified
     * @return The union of all given PolygonBreps
     */

    @Deprecated
    public static PolygonBrep createUnion(PolygonBrep[] breps)
    {
        // Pairwise merging: in each pass, neighbours at distance "step" are
        // combined into the lower index, doubling the step every pass.
        for (int step = 1; step < breps.length; step *= 2)
        {
            // Each pass merges breps[i + step] into breps[i] and sets the merged slot to null.
            // With 5 breps, step 1 merges 1 into 0 and 3 into 2, step 2 merges 2 into 0, and step
            // 4 merges 4 into 0. The caller's array is changed, and the result ends in breps[0].
            for (int i = 0; i < breps.length; i += 2 * step)
            {
                int j = i + step;
                if (j < breps.length)
                {
                    breps[i] = SolidOps.operatePolygonBrep(breps[i], breps[j], null,
                                                           null, UNION);
                    breps[j] = null;
                }
            }
        }

        // An empty array gives a new, empty brep.
        return breps.length > 0 ? breps[0] : new PolygonBrep();
    }
}
