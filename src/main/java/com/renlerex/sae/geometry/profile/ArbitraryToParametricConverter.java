/*
 * Recognises whether a hole-free outer curve lying on z = 0 has one of the parametric shapes and,
 * if so, builds the equivalent parametric profile. Each polygon shape is a table of edges walked
 * counter-clockwise. An entry gives the turn into that edge, an optional earlier edge it must
 * equal in length, and the parameter its length adds to or subtracts from. convert normalises the
 * winding, asks each matcher in PROFILE_MATCHERS in turn and returns the first non-null result.
 * Edge lengths measured during a match are stored on the shared static edge objects and read back
 * when the parameters are built.
 */
package com.renlerex.sae.geometry.profile;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;

import javax.vecmath.Vector3d;

/**
 * Utility class for converting arbitrary profiles into parametric.
 */
class ArbitraryToParametricConverter
{
    /**
     * Sentinel meaning no equal-length constraint or no parameter contribution.
     */
    private static final int NO = Integer.MAX_VALUE;
    /**
     * Squared tolerance of 0.5 units, compared against a squared distance so no square root is
     * needed.
     */
    private static final double ABSOLUTE_DIST_FROM_PERPENDICULAR_SQR = 0.5 * 0.5;
    private static final boolean LEFT = true;
    private static final boolean RIGHT = false;

    /**
     * Each entry holds the turn into the edge, the index of an earlier edge whose length it must
     * match within 0.1, and a parameter index. Here edges 2 and 3 must equal edges 0 and 1, which
     * supply parameters 0 and 1.
     */
    private static final ProfileEdge[] RECTANGLE_EDGES = new ProfileEdge[] {
        new ProfileEdge(LEFT, NO, 0),
        new ProfileEdge(LEFT, NO, 1),
        new ProfileEdge(LEFT, 0, NO),
        new ProfileEdge(LEFT, 1, NO) };

    private static final ProfileEdge[] T_EDGES = new ProfileEdge[] {
        new ProfileEdge(LEFT, NO, 2),
        new ProfileEdge(LEFT, NO, 0),
        new ProfileEdge(RIGHT, NO, NO),
        new ProfileEdge(LEFT, NO, 0),
        new ProfileEdge(LEFT, NO, 1),
        new ProfileEdge(LEFT, 3, 3),
        new ProfileEdge(LEFT, 2, NO),
        new ProfileEdge(RIGHT, 1, NO) };

    /**
     * A negative parameter index subtracts the edge length. Here parameter 9 is edge 6 minus edge
     * 2, e.g. 120 − 80 = 40, before the asymmetric matcher halves it.
     */
    private static final ProfileEdge[] NON_UNIFORM_T_EDGES = new ProfileEdge[] {
        new ProfileEdge(LEFT, NO, 2),
        new ProfileEdge(LEFT, NO, 0),
        new ProfileEdge(RIGHT, NO, -9),
        new ProfileEdge(LEFT, NO, 4),
        new ProfileEdge(LEFT, NO, 1),
        new ProfileEdge(LEFT, NO, 3),
        new ProfileEdge(LEFT, NO, 9),
        new ProfileEdge(RIGHT, NO, NO) };

    private static final ProfileEdge[] L_EDGES = new ProfileEdge[] {
        new ProfileEdge(LEFT, NO, 1),
        new ProfileEdge(LEFT, NO, 2),
        new ProfileEdge(LEFT, NO, NO),
        new ProfileEdge(RIGHT, NO, NO),
        new ProfileEdge(LEFT, 1, NO),
        new ProfileEdge(LEFT, NO, 0) };

    private static final ProfileEdge[] NON_UNIFORM_L_EDGES = new ProfileEdge[] {
        new ProfileEdge(LEFT, NO, 1),
        new ProfileEdge(LEFT, NO, 3),
        new ProfileEdge(LEFT, NO, NO),
        new ProfileEdge(RIGHT, NO, NO),
        new ProfileEdge(LEFT, NO, 2),
        new ProfileEdge(LEFT, NO, 0) };

    /**
     * Parameter 1 sums edges 1, 3 and 5, and parameter 2 is edge 6 minus edges 4 and 8. Edges 4,
     * 5, 7, 9, 10 and 11 must repeat earlier edge lengths.
     */
    private static final ProfileEdge[] I_EDGES = new ProfileEdge[] {
        new ProfileEdge(LEFT, NO, 0),
        new ProfileEdge(LEFT, NO, 1),
        new ProfileEdge(LEFT, NO, NO),
        new ProfileEdge(RIGHT, NO, 1),
        new ProfileEdge(RIGHT, 2, -2),
        new ProfileEdge(LEFT, 1, 1),
        new ProfileEdge(LEFT, NO, 2),
        new ProfileEdge(LEFT, 1, NO),
        new ProfileEdge(LEFT, NO, -2),
        new ProfileEdge(RIGHT, 3, NO),
        new ProfileEdge(RIGHT, 2, NO),
        new ProfileEdge(LEFT, 1, 3) };

    /**
     * Implementations return null when the curve lacks their shape, which lets convert move on to
     * the next matcher.
     */
    protected static abstract class ProfileMatcher
    {
        protected final ParametricProfileTypes type;

        protected ProfileMatcher(ParametricProfileTypes type)
        {
            this.type = type;
        }

        protected abstract ParametricProfile convert(
            String name, TransformationMatrix transform, Point[] outerCurve);
    }

    private static class DefaultProfileMatcher extends ProfileMatcher
    {
        protected final ProfileEdge[] edges;
        protected final int xIndex;
        protected final int yIndex;
        /**
         * Fractions of parameters xIndex and yIndex that give the origin offset in the shape's own
         * frame, where x runs along the first matched edge.
         */
        protected final double xRatio;
        protected final double yRatio;

        private DefaultProfileMatcher(
            ParametricProfileTypes type,
            ProfileEdge[] edges,
            int xIndex,
            int yIndex,
            double xRatio,
            double yRatio)
        {
            super(type);
            this.edges = edges;
            this.xIndex = xIndex;
            this.yIndex = yIndex;
            this.xRatio = xRatio;
            this.yRatio = yRatio;
        }

        @Override
        protected ParametricProfile convert(
            String name, TransformationMatrix transform, Point[] outerCurve)
        {
            int curveLength = outerCurve.length;
            // A closing point that repeats the first within 0.1 is dropped, so the point count can
            // equal the number of template edges.
            if (outerCurve[0].epsilonEquals(outerCurve[curveLength - 1], 0.1)) {
                curveLength--;
            }
            if (curveLength != edges.length) {
                return null;
            }
            Point last = new Point();
            Point current = new Point();
            Point next = new Point();
            ProfileEdge lastEdge = null;
            double firstAngle = 0;
            Vector3d firstPoint = new Vector3d();

            boolean matches = false;
            // Each rotation of the curve is tried as the first edge. The start edge's end point
            // wraps around to outerCurve[0] for the last start.
            for (int start = 0; start < curveLength && !matches; start++) {
                for (int index = 0; index < curveLength && !matches; index++) {
                    int i = (index + start) % curveLength;
                    int j = (i + 1) % curveLength;
                    current.set(outerCurve[i]);
                    next.set(outerCurve[j]);
                    if (transform != null) {
                        transform.transform(current);
                        transform.transform(next);
                    }
                    // The template index follows the walk, while i and j follow the curve rotated
                    // by start.
                    ProfileEdge edge = edges[index];
                    edge.setLength(current, next);
                    // The length test only compares with edges already set on this pass, since
                    // every equalLengthEdge in the tables points to an earlier entry.
                    if (!edge.lengthMatches(edges)) {
                        break;
                    }
                    if (index == 0) {
                        // Before the turn into edge 0 is checked, the template's last edge gets
                        // the length of the polygon edge ending at the start point, so
                        // angleMatches has a previous edge to compare with.
                        int k = (curveLength + i - 1) % curveLength;
                        last.set(outerCurve[k]);
                        if (transform != null) {
                            transform.transform(last);
                        }
                        lastEdge = edges[curveLength - 1];
                        lastEdge.setLength(last, current);
                        // The first edge's direction and start point, in transformed coordinates,
                        // fix the rotation and anchor of the result. The values kept are those
                        // from the start rotation that completes.
                        firstAngle = Math.atan2(next.y - current.y, next.x - current.x);
                        firstPoint.set(current);
                    }
                    if (!edge.angleMatches(last, current, next, lastEdge)) {
                        break;
                    }
                    // Only a walk over every edge without a break counts as a match; a break moves
                    // on to the next start.
                    if (index == (curveLength - 1)) {
                        matches = true;
                    }
                    last.set(current);
                    lastEdge = edge;
                }
            }
            if (!matches) {
                return null;
            }
            // This must run after the successful walk, because the parameters are summed from the
            // lengths that walk left on the shared edge objects.
            Number[] parameters = getParameters();
            TransformationMatrix transformation = new TransformationMatrix();
            // The origin is the template offset rotated by the first edge's angle, then added to
            // the first point. For a rectangle from (0,0) to (4,0) to (4,2), the parameters are 4
            // and 2, the offset is (2,1) and the angle is 0, so the origin is the centre (2,1).
            transformation.rotZ(firstAngle);
            Vector3d origo = getOrigo(parameters);
            transformation.transform(origo);
            origo.add(firstPoint);
            transformation.setTranslation(origo);
            return ProfileFactory.createProfile(name, transformation, type, parameters);
        }

        protected Number[] getParameters()
        {
            Number[] parameters = new Number[type.getParameterCount()];
            for (int i = 0; i < edges.length; i++) {
                int parameterIndex = edges[i].parameterIndex;
                if (parameterIndex != NO) {
                    // A negative index means subtract; index 0 can only add, since -0 equals 0.
                    double factor = parameterIndex < 0 ? -1 : 1;
                    parameterIndex = Math.abs(parameterIndex);
                    double length = edges[i].length * factor;
                    // The first contribution sets the slot and later ones add to it; slots that no
                    // edge maps to stay null.
                    if (parameters[parameterIndex] == null) {
                        parameters[parameterIndex] = length;
                    } else {
                        parameters[parameterIndex] =
                            parameters[parameterIndex].doubleValue() + length;
                    }
                }
            }
            return parameters;
        }

        protected Vector3d getOrigo(Number[] parameters)
        {
            Vector3d origo = new Vector3d();
            origo.x = xRatio * parameters[xIndex].doubleValue();
            origo.y = yRatio * parameters[yIndex].doubleValue();
            return origo;
        }

        @Override
        public String toString()
        {
            return type.toString();
        }
    }

    private static class AsymmetricTProfileMatcher extends DefaultProfileMatcher
    {
        private AsymmetricTProfileMatcher(
            ParametricProfileTypes type,
            ProfileEdge[] edges,
            int xIndex,
            int yIndex,
            double xRatio,
            double yRatio)
        {
            super(type, edges, xIndex, yIndex, xRatio, yRatio);
        }

        @Override
        protected Number[] getParameters()
        {
            Number[] parameters = super.getParameters();
            // The depth gets edge 3's length added, which the table assigns to parameter 4.
            if (parameters[0] != null) {
                double depth = parameters[0].doubleValue();
                parameters[0] = depth + edges[3].length;
            }
            if (parameters[9] != null) {
                double offset = parameters[9].doubleValue();
                // Halves the width difference from the table, e.g. 40 becomes 20, and getOrigo
                // then shifts the origin 20 back along x.
                parameters[9] = 0.5 * offset;
            }
            return parameters;
        }

        @Override
        protected Vector3d getOrigo(Number[] parameters)
        {
            Vector3d origo = super.getOrigo(parameters);
            origo.x -= parameters[9].doubleValue();
            return origo;
        }
    }

    private static class CircularProfileMatcher extends ProfileMatcher
    {
        protected CircularProfileMatcher()
        {
            super(ParametricProfileTypes.CIRCLE_PROFILE);
        }

        @Override
        protected ParametricProfile convert(
            String name, TransformationMatrix transform, Point[] outerCurve)
        {
            int numSegments = 12;
            // Curves with fewer than 13 points are rejected before the circle test.
            if (outerCurve.length < numSegments + 1) {
                return null;
            }
            Point center = new Point();
            if (!GeomUtils.isCircle(outerCurve, center)) {
                return null;
            }

            // The radius is measured between the untransformed first point and centre. Only the
            // centre is then transformed, so the result carries a translation with no rotation.
            double radius = outerCurve[0].distance(center);
            if (transform != null) {
                transform.transform(center);
            }
            Vector3d origo = new Vector3d(center);

            TransformationMatrix transformation = new TransformationMatrix();
            transformation.setTranslation(origo);

            Number[] parameters = new Number[] { radius };
            return ProfileFactory.createProfile(name, transformation, type, parameters);
        }
    }

    private static final ProfileMatcher[] PROFILE_MATCHERS = new ProfileMatcher[] {
        new DefaultProfileMatcher(
            ParametricProfileTypes.RECTANGLE_PROFILE,
            RECTANGLE_EDGES,
            0,
            1,
            0.5,
            0.5),
        new DefaultProfileMatcher(ParametricProfileTypes.L_PROFILE, L_EDGES, 1, 0, 0.5, 0.5),
        new DefaultProfileMatcher(
            ParametricProfileTypes.NON_UNIFORM_L_PROFILE,
            NON_UNIFORM_L_EDGES,
            1,
            0,
            0.5,
            0.5),
        new DefaultProfileMatcher(ParametricProfileTypes.T_PROFILE, T_EDGES, 2, 0, 0.5, 0.5),
        new AsymmetricTProfileMatcher(
            ParametricProfileTypes.NON_UNIFORM_T_PROFILE,
            NON_UNIFORM_T_EDGES,
            2,
            0,
            0.5,
            0.5),
        new DefaultProfileMatcher(ParametricProfileTypes.I_PROFILE, I_EDGES, 0, 1, 0.5, 0.5),
        new CircularProfileMatcher() };

    static ParametricProfile convert(
        String name, TransformationMatrix transform, Point[] outerCurve, Point[][] innerCurves)
    {
        ParametricProfile result = null;
        if (hasNoHoles(innerCurves) && isOnZeroPlane(outerCurve, transform)) {
            // The templates encode left and right turns for a counter-clockwise walk, so a
            // clockwise curve is reversed first.
            if (!GeomUtils2D.isCounterClockWise(outerCurve)) {
                outerCurve = GeomUtils.reversePolyline(outerCurve);
            }
            // Empty-bodied loop: the update calls the next matcher and advances i, and the
            // condition stops once one returns a profile. The array order therefore decides which
            // shape wins when several could match.
            for (int i = 0;
                i < PROFILE_MATCHERS.length && result == null;
                result = PROFILE_MATCHERS[i].convert(name, transform, outerCurve), i++)
                ;
        }
        return result;
    }

    private static boolean hasNoHoles(Point[][] innerCurves)
    {
        return innerCurves == null || innerCurves.length == 0;
    }

    private static boolean isOnZeroPlane(Point[] curve, TransformationMatrix transform)
    {
        // Points are mapped into a scratch point so the curve itself is not modified; without a
        // transform each point is checked directly. Any non-zero z, however small, fails the test.
        Point transformed = new Point();
        for (int i = 0; i < curve.length; i++) {
            if (transform == null) {
                transformed = curve[i];
            } else {
                transform.transform(curve[i], transformed);
            }
            if (transformed.z != 0) {
                return false;
            }
        }
        return true;
    }

    static final class ProfileEdge
    {
        /**
         * Index of the earlier edge that this one must equal in length, or NO.
         */
        private final int equalLengthEdge;
        private final boolean left;
        /**
         * Set during matching and read by getParameters; shared by every conversion that uses the
         * same template.
         */
        private double length = 0;
        private final int parameterIndex;

        ProfileEdge(boolean left, int equalLengthEdge, int parameterIndex)
        {
            this.left = left;
            this.equalLengthEdge = equalLengthEdge;
            this.parameterIndex = parameterIndex;
        }

        private boolean lengthMatches(ProfileEdge[] edges)
        {
            if (equalLengthEdge != NO) {
                return Math.abs(length - edges[equalLengthEdge].length) < 0.1;
            }
            return true;
        }

        boolean angleMatches(Point last, Point current, Point next, ProfileEdge lastEdge)
        {
            // Dividing by both lengths gives the cosine between the previous edge and this one. It
            // must lie within ±0.01, i.e. nearly perpendicular.
            double dot = GeomUtils2D.dot(last, current, current, next) / length / lastEdge.length;
            if (dot < -0.01 || dot > 0.01) {
                return false;
            }
            Point projectedPoint = new Point();
            // Absolute counterpart of the cosine test: projecting next onto the previous edge's
            // line must land within 0.5 units of current, which bounds the slip along long edges.
            GeomUtils2D.projectPointOnLine(next, last, current, projectedPoint);
            double distanceToLineSqr = GeomUtils2D.lengthSquared(current, projectedPoint);
            if (distanceToLineSqr < ABSOLUTE_DIST_FROM_PERPENDICULAR_SQR) {
                // The turn side must match the template: left for convex corners of a
                // counter-clockwise walk and right for re-entrant ones.
                if (left) {
                    return GeomUtils2D.isLeftSide(last, current, next);
                } else {
                    return GeomUtils2D.isRightSide(last, current, next);
                }
            }
            return false;
        }

        void setLength(Point current, Point next)
        {
            length = GeomUtils2D.length(current, next);
        }
    }
}
