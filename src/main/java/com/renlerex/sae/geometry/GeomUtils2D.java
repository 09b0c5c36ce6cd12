package com.renlerex.sae.geometry;

import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;

import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * This class contains helper methods for 2D geometry processing.
 * 
 */
public class GeomUtils2D
{
    /**
     * Epsilon for double precision tests.
     */
    public static final double EPSILON = 0.001;

    /**
     * Holds static helpers only, so it is not instantiated.
     */
    private GeomUtils2D()
    {
    }

    /**
     * Computes the Euclidean dot product of two vectors, specified by the positional vecotrs a and b
     * pointing to the origin. The z-coordinates of these vectors are ignored.
     * 
     * @param a
     * @param b
     * @return the Euclidean dot product of two vectors, pointing from the origin to this
     *         {@link Tuple3d}, performed in two dimensions.
     */
    public static double dot( Tuple3d a, Tuple3d b )
    {
        return a.x * b.x + a.y * b.y;
    }

    /**
     * Computes the Euclidean dot product of two vectors, specified by the end points a0, a1 and b0,
     * b1. The z-coordinates of these vectors are ignored.
     * 
     * @param a0
     * @param a1
     * @param b0
     * @param b1
     * @return the Euclidean dot product of two vectors performed in two dimensions.
     */
    public static double dot( Tuple3d a0, Tuple3d a1, Tuple3d b0, Tuple3d b1 )
    {
        return (a1.x - a0.x) * (b1.x - b0.x) + (a1.y - a0.y) * (b1.y - b0.y);
    }

    /**
     * Checks if a given vector is close to zero vector or not.
     * 
     * @param p a vector, which origin is at the origin and end point at this {@link Tuple3d} point.
     * @return true if a given vector is close to zero vector.
     */
    public static boolean isZero( Tuple3d p )
    {
        // Each axis is tested separately with strict bounds, not the vector length, and z is
        // ignored: (0.0009, 0.0009) counts as zero, (0.001, 0) does not.
        return p.x < EPSILON && p.x > -EPSILON && p.y < EPSILON && p.y > -EPSILON;
    }

    /**
     * Computes the polyline length. The z-coordinates are ignored.
     * 
     * @param p the input polyline.
     * @return the total length of the polyline.
     */
    public static double polylineLength( Tuple3d[] p )
    {
        double result = 0;
        if ( p.length > 1 )
        {
            // Fewer than two points give 0. (0,0), (3,0), (3,4) gives 3 + 4 = 7; a polygon is
            // measured around when its first point is repeated at the end.
            for ( int i = 0; i < p.length - 1; ++i )
            {
                result += length( p[i], p[( i + 1 ) % p.length] );
            }
        }
        return result;
    }

    /**
     * Computes the polyline length. The z-coordinates are ignored.
     * 
     * @param p the input polyline.
     * @param close if true, then the last and the first point are connected, thus creating a
     *            polygon.
     * @return the total length of the polyline.
     */
    public static double polylineLength( List<Point> p, boolean close )
    {
        double result = 0;
        if ( p.size() > 1 )
        {
            // With close false, the loop stops one step earlier and leaves out the closing
            // segment: for (0,0), (3,0), (3,4) that gives 7, or 12 with close true.
            for ( int i = 0; i < p.size() - ( close ? 0 : 1 ); ++i )
            {
                result += length( p.get( i ), p.get( ( i + 1 ) % p.size() ) );
            }
        }
        return result;
    }

    /**
     * Computes the squared length of vector, specified by the end points a and b. The z-coordinates
     * of these points are ignored.
     * 
     * @param a is the first point.
     * @param b is the second point.
     * @return the squared length of the vector.
     */
    public static double lengthSquared( Tuple3d a, Tuple3d b )
    {
        return ( a.x - b.x ) * ( a.x - b.x ) + ( a.y - b.y ) * ( a.y - b.y );
    }

    /**
     * Computes the length of vector, specified by the end points a and b. The z-coordinates of
     * these points are ignored.
     * 
     * @param a is the first point.
     * @param b is the second point.
     * @return the length of the vector.
     */
    public static double length( Tuple3d a, Tuple3d b )
    {
        return Math.sqrt( ( a.x - b.x ) * ( a.x - b.x ) + ( a.y - b.y ) * ( a.y - b.y ) );
    }

    /**
     * Tests 2D points for equality within a specified epsilon.
     * 
     * @param a the first tuple
     * @param b the second tuple
     * @param epsilon the epsilon value
     * @return true if the difference between the points is less than or equal to epsilon in square,
     *         otherwise false
     */
    public static boolean epsilonEquals( Tuple3d a, Tuple3d b, double epsilon )
    {
        double squaredEpsilon = epsilon * epsilon;

        double dx = a.x - b.x;
        double dy = a.y - b.y;
        // Inclusive test on the Euclidean distance: epsilon 0.01 accepts points up to 0.01 apart.
        return dx * dx + dy * dy <= squaredEpsilon;
    }

    /**
     * Test to see if two 2d points are the same within a squared epsilon.
     * 
     * @param a the first tuple
     * @param b the second tuple
     * @param squaredEpsilon the squared epsilon value
     * @return true if the difference between the points is less than or equal to squaredEpsilon,
     *         otherwise false
     */
    public static boolean epsilonEqualsSquared( Tuple3d a, Tuple3d b, double squaredEpsilon )
    {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        return dx * dx + dy * dy <= squaredEpsilon;
    }

    /**
     * Finds the bounding rectangle of the given points.
     * 
     * @param points the points
     * @param lower the lower-left corner of bounding rectangle to be computed.
     * @param upper the upper-right corner of bounding rectangle to be computed
     */
    public static void getBoundingRectangle( Tuple3d[] points, Tuple3d lower, Tuple3d upper )
    {
        if ( points.length > 0 )
        {
            Tuple3d p = points[0];
            // Both corners get z = 0; the input z values are not used.
            lower.set( p.x, p.y, 0 );
            upper.set( lower );

            for ( int i = 1; i < points.length; ++i )
            {
                p = points[i];
                // else-if is enough here. lower and upper start at the first point and never
                // cross, so a coordinate above upper cannot also be below lower.
                if ( p.x > upper.x )
                {
                    upper.x = p.x;
                } else if ( p.x < lower.x )
                {
                    lower.x = p.x;
                }

                if ( p.y > upper.y )
                {
                    upper.y = p.y;
                } else if ( p.y < lower.y )
                {
                    lower.y = p.y;
                }
            }
        } else
        {
            // An empty input yields an inverted box, with lower above upper, so
            // rectanglesIntersects with it returns false for any finite box.
            lower.set( Double.MAX_VALUE, Double.MAX_VALUE, 0 );
            upper.set( -Double.MAX_VALUE, -Double.MAX_VALUE, 0 );
        }
    }

    /**
     * Computes the intersection point of two segments. Only the x- and y-coordinates of input
     * points are used, and only the x- and y-coordinates of the result point are set.
     * 
     * @param a1 Start point of the segment a
     * @param a2 End point of the segment a
     * @param b1 Start point of the segment b
     * @param b2 End point of the segment b
     * @param result Will receive the intersection point if segments intersect. this argument is
     *            allowed to be null, in which case it will be ignored.
     * @return true if the segments intersect.
     */
    public static boolean segmentSegmentIntersection( Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2, Tuple3d result )
    {
        // denom is the negated 2D cross product of the two directions. Its size grows with both
        // segment lengths, so the fixed EPSILON threshold treats unit-length segments within about
        // 0.001 rad of each other as parallel, while longer segments are accepted at smaller
        // angles. Parallel and collinear pairs return false, even when they overlap.
        double denom =
                a1.x * ( b2.y - b1.y ) + a2.x * ( b1.y - b2.y ) + b2.x * ( a2.y - a1.y ) + b1.x * ( a1.y - a2.y );
        if ( denom > -EPSILON && denom < EPSILON )
        {
            return false;
        }

        // Line a1->a2 is parameterized so that x = a1.x + s*(a2.x - a1.x)
        // Line b1->b2 is parameterized so that x = b1.x + t*(b2.x - b1.x)

        double num = a1.x * ( b2.y - b1.y ) + b1.x * ( a1.y - b2.y ) + b2.x * ( b1.y - a1.y );
        double s = num / denom;
        // s and t are fractions along a and b. Values up to EPSILON beyond [0, 1] are accepted, so
        // segments that meet at an end point, or just miss it, count as intersecting. result is
        // written only after both tests pass.
        if ( s < -EPSILON || s > 1 + EPSILON )
        {
            return false;
        }

        num = -( a1.x * ( b1.y - a2.y ) + a2.x * ( a1.y - b1.y ) + b1.x * ( a2.y - a1.y ) );
        double t = num / denom;
        if ( t < -EPSILON || t > 1 + EPSILON )
        {
            return false;
        }

        if ( result != null )
        {
            // Only x and y are written; result keeps its z.
            result.x = a1.x + s * ( a2.x - a1.x );
            result.y = a1.y + s * ( a2.y - a1.y );
        }
        return true;
    }

    /**
     * Computes a fan of points around the corner b, formed by the segments ab and cb. The fan
     * starts and ends at the corner and follows an arc of radius offset on the outer side of the
     * corner bisector.
     * 
     * @param a start point of the segment ab which creates the corner.
     * @param b the corner
     * @param c end point of the segment bc which creates the corner.
     * @param ab normalized vector created by the segment ab.
     * @param cb normalized vector created by the segment cb.
     * @param offset the radius of the fan.
     * @param tolerance the allowed deviation of the arc approximation from the true arc.
     * @param result Will receive the fan points: b, begin, the arc points, end and b.
     */
    public static void getCornerFan( Tuple3d a, Tuple3d b, Tuple3d c, Vector3d ab, Vector3d cb, double offset,
            double tolerance, List<Point> result )
    {
        // Bisector
        Vector3d t1 = new Vector3d( ab.x + cb.x, ab.y + cb.y, 0 );
        // ab + cb is zero when the two directions are opposite. Then no bisector exists and
        // nothing is added to result.
        if ( !isZero( t1 ) )
        {
            t1.normalize();
            Vector3d t2 = new Vector3d();

            // The fan opens and closes at b. When b is already a Point, that same instance is
            // added at both ends.
            result.add( b instanceof Point ? ( Point ) b : new Point( b ) );

            // Offset point perpendicular to ab
            t2.set( ab.y, -ab.x, 0 );
            // The rotated normal can point either way. Turning it to the bisector's side puts
            // begin on the same side of the corner as end.
            if ( dot( t2, t1 ) < 0 )
                t2.negate();
            Point begin = new Point( b.x + t2.x * offset, b.y + t2.y * offset, 0 );

            // Offset point perpendicular to cb
            t2.set( -cb.y, cb.x, 0 );
            if ( dot( t2, t1 ) < 0 )
                t2.negate();
            Point end = new Point( b.x + t2.x * offset, b.y + t2.y * offset, 0 );

            // Arc step for which the chord stays within the tolerance
            double cos = ( offset - tolerance ) / ( offset );
            // The chord between two arc points spaced 2θ apart lies offset·(1 - cos θ) inside the
            // arc. Setting that gap to tolerance gives cos θ = (offset - tolerance) / offset. For
            // offset 100 and tolerance 1, cos θ = 0.99, θ ≈ 0.1415 rad and the step is about 0.283
            // rad. tolerance must lie in (0, 2·offset] for acos to give a positive step; a
            // tolerance of zero gives a step of zero.
            double angleIncrement = 2.0 * Math.acos( cos );

            double beginAngle = Math.atan2( begin.y - b.y, begin.x - b.x );
            double endAngle = Math.atan2( end.y - b.y, end.x - b.x );
            double angleDiff = getAngleDiff( endAngle, beginAngle );

            // Rounds the ideal step count to a whole number. Math.abs keeps the count positive
            // when angleDiff is negative, which is a clockwise fan. With angleDiff 1.0 and a step
            // of 0.283 rad, 1.0 / 0.283 + 0.5 ≈ 4.03, so four steps.
            int nrPoints = Math.abs( ( int ) ( angleDiff / angleIncrement + 0.5 ) );
            // Spreads the arc evenly over the rounded count and keeps the sign of angleDiff, so
            // the loop walks from begin towards end the shorter way; in the example the step
            // becomes 0.25 rad. When nrPoints is 0 this division gives an infinite or NaN step,
            // but the loop below then does not run and only begin and end are added.
            angleIncrement = angleDiff / nrPoints;

            result.add( begin );

            // Starts at 1 and stops before nrPoints because begin and end are added directly, so
            // the fan ends exactly at the computed offset points rather than at recomputed cos/sin
            // values.
            for ( int i = 1; i < nrPoints; ++i )
            {
                double angle = beginAngle + i * angleIncrement;
                double x = b.x + Math.cos( angle ) * offset;
                double y = b.y + Math.sin( angle ) * offset;
                Point p = new Point( x, y, 0 );
                result.add( p );
            }
            result.add( end );
            result.add( b instanceof Point ? ( Point ) b : new Point( b ) );
        }
    }

    /**
     * Computes a quad at the corner b, formed by the segments ab and cb. The quad starts at the
     * corner, continues with the offset point perpendicular to ab, the offset point along the
     * corner bisector and the offset point perpendicular to cb. If the bisector can't be computed,
     * all points are set to b.
     * 
     * @param a start point of the segment ab which creates the corner.
     * @param b the corner
     * @param c end point of the segment bc which creates the corner.
     * @param ab normalized vector created by the segment ab.
     * @param cb normalized vector created by the segment cb.
     * @param offset the offset - length of each quad side.
     * @param result Will contain the quad coordinates.
     */
    public static void getCornerQuad( Tuple3d a, Tuple3d b, Tuple3d c, Vector3d ab, Vector3d cb, double offset,
            Tuple3d[] result )
    {
        // Bisector
        Vector3d t1 = new Vector3d( ab.x + cb.x, ab.y + cb.y, 0 );
        // Opposite directions leave no bisector, and the else branch collapses the quad onto b.
        if ( !isZero( t1 ) )
        {
            t1.normalize();
            Vector3d t2 = new Vector3d();

            // 0
            result[0].set( b );

            // 1: offset perpendicular to ab
            t2.set( ab.y, -ab.x, 0 );
            if ( dot( t2, t1 ) < 0 )
                t2.negate();
            // result[1] and result[3] get only x and y, while result[0] and result[2] also take
            // b.z. result must hold four allocated tuples.
            result[1].x = b.x + t2.x * offset;
            result[1].y = b.y + t2.y * offset;

            // 2: offset along the bisector
            result[2].scaleAdd( offset, t1, b );

            // 3: offset perpendicular to cb
            t2.set( -cb.y, cb.x, 0 );
            if ( dot( t2, t1 ) < 0 )
                t2.negate();
            result[3].x = b.x + t2.x * offset;
            result[3].y = b.y + t2.y * offset;
        } else
        // Quad can't be formed. All points will be equal to b.
        {
            result[0].set( b );
            result[1].set( b );
            result[2].set( b );
            result[3].set( b );
        }
    }

    /**
     * Computes six points around the given segment: three across the start point a and three
     * across the end point b, each at the given offset perpendicular to the segment.
     * 
     * @param a start point of the segment ab.
     * @param b the end point.
     * @param ab normalized vector created by the segment ab (direction).
     * @param offset offset from the segment.
     * @param result Will contain the six points.
     */
    public static void getSegmentRectangle( Tuple3d a, Tuple3d b, Vector3d ab, double offset, Tuple3d[] result )
    {
        // (wx, wy) is ab scaled by offset, and (-wy, wx) is its left normal. The six points run
        // left of a, a, right of a, right of b, b, left of b, forming one loop around the segment.
        // For a = (0,0), b = (10,0), ab = (1,0), offset 2: (0,2), (0,0), (0,-2), (10,-2), (10,0),
        // (10,2). result must hold six allocated tuples, and only x and y are written.
        double wx = ab.x * offset;
        double wy = ab.y * offset;

        // Start side
        result[0].x = a.x - wy;
        result[0].y = a.y + wx;
        result[1].x = a.x;
        result[1].y = a.y;
        result[2].x = a.x + wy;
        result[2].y = a.y - wx;

        // End side
        result[3].x = b.x + wy;
        result[3].y = b.y - wx;
        result[4].x = b.x;
        result[4].y = b.y;
        result[5].x = b.x - wy;
        result[5].y = b.y + wx;
    }

    /**
     * Computes the six points of {@link #getSegmentRectangle(Tuple3d, Tuple3d, Vector3d, double, Tuple3d[])}
     * and moves the outer points at the ends so that the end sides follow the given directions.
     * 
     * @param a start point of the segment ab which creates the trapezoid.
     * @param b the end point.
     * @param ab normalized vector created by the segment ab.
     * @param aDir direction of the start side. A zero vector keeps the start side perpendicular to
     *            the segment. The vector is modified.
     * @param bDir direction of the end side. A zero vector keeps the end side perpendicular to the
     *            segment. The vector is modified.
     * @param offset offset from the segment.
     * @param result Will contain the trapezoid coordinates.
     */
    public static void getSegmentTrapezoid( Tuple3d a, Tuple3d b, Vector3d ab, Vector3d aDir, Vector3d bDir,
            double offset, Tuple3d[] result )
    {
        // Set rectangle as default value
        getSegmentRectangle( a, b, ab, offset, result );

        double wx = ab.x * offset;
        double wy = ab.y * offset;

        // The cutting segments below reach offset·1.01 along ab on each side of a rectangle
        // corner, and 2·offset·1.01 along the end direction. A side slanted by φ from the
        // perpendicular meets the offset line offset·tan φ away from the corner, so a corner only
        // moves while tan φ ≤ 1.01, about 45 degrees. The extra 1% keeps exactly 45 degrees inside
        // the test. Beyond that, segmentSegmentIntersection returns false, writes nothing, and the
        // rectangle corner stays.
        offset *= 1.01; // Cutting distance, slightly enlarged.

        Point3d t1 = new Point3d();
        Point3d t2 = new Point3d();
        Point3d t3 = new Point3d();

        // Start side
        if ( !isZero( aDir ) )
        {
            // aDir is the caller's vector and is changed in place: z cleared, normalized, possibly
            // negated and, below, scaled to length 2·offset·1.01.
            aDir.z = 0;
            aDir.normalize();

            t1.set( -wy, wx, 0 );
            // (-wy, wx) points from a towards result[0]. Turning aDir to that side makes a + aDir
            // reach the result[0] offset line and a - aDir reach the result[2] line, whichever way
            // the caller's vector pointed.
            if ( dot( aDir, t1 ) < 0 )
            {
                aDir.negate();
            }

            // Check for perpendicular
            if ( Math.abs( dot( ab, aDir ) ) > EPSILON )
            {
                aDir.scale( offset + offset );
                t1.add( a, aDir );
                // t2 and t3 span the offset line through result[0], parallel to ab. result[0] is
                // read for them before the intersection call overwrites its x and y.
                t2.scaleAdd( -offset, ab, result[0] );
                t3.scaleAdd( offset, ab, result[0] );
                segmentSegmentIntersection( a, t1, t2, t3, result[0] );

                t1.sub( a, aDir );
                t2.scaleAdd( -offset, ab, result[2] );
                t3.scaleAdd( offset, ab, result[2] );
                segmentSegmentIntersection( a, t1, t2, t3, result[2] );
            }
        }

        // End side
        if ( !isZero( bDir ) )
        {
            bDir.z = 0;
            bDir.normalize();

            // (wy, -wx) points from b towards result[3]; this mirrors the start-side test.
            t1.set( wy, -wx, 0 );
            if ( dot( bDir, t1 ) < 0 )
            {
                bDir.negate();
            }

            // Check for perpendicular
            if ( Math.abs( dot( ab, bDir ) ) > EPSILON )
            {
                bDir.scale( offset + offset );
                t1.add( b, bDir );
                t2.scaleAdd( offset, ab, result[3] );
                t3.scaleAdd( -offset, ab, result[3] );

                segmentSegmentIntersection( b, t1, t2, t3, result[3] );

                t1.sub( b, bDir );
                t2.scaleAdd( offset, ab, result[5] );
                t3.scaleAdd( -offset, ab, result[5] );
                segmentSegmentIntersection( b, t1, t2, t3, result[5] );
            }
        }
    }

    /**
     * Computes a rectangle around the given segment, extended by lengthOffset beyond both ends
     * and by widthOffset to both sides.
     * 
     * @param a start point of the segment ab.
     * @param b the end point.
     * @param widthOffset the offset from the segment to both sides.
     * @param lengthOffset the extension beyond both ends of the segment.
     * @param result Will contain the four rectangle corners.
     */
    public static void getSegmentRectangle( Tuple3d a, Tuple3d b, double widthOffset, double lengthOffset,
            Tuple3d[] result )
    {
        Vector3d ab = new Vector3d();
        ab.sub( b, a );
        // A zero-length segment keeps ab zero, so all four corners collapse onto the end points.
        // For a = (0,0), b = (10,0), widthOffset 1, lengthOffset 2 the corners are (-2,1),
        // (-2,-1), (12,-1), (12,1), in counterclockwise order.
        if ( !isZero( ab ) )
            ab.normalize();

        double wx = ab.x * widthOffset;
        double wy = ab.y * widthOffset;

        double lx = ab.x * lengthOffset;
        double ly = ab.y * lengthOffset;

        // Corners before the start point
        result[0].x = a.x - lx - wy;
        result[0].y = a.y - ly + wx;

        result[1].x = a.x - lx + wy;
        result[1].y = a.y - ly - wx;

        // Corners after the end point
        result[2].x = b.x + lx + wy;
        result[2].y = b.y + ly - wx;

        result[3].x = b.x + lx - wy;
        result[3].y = b.y + ly + wx;
    }

    /**
     * Returns the rectangle for the given segment, extended by the offset beyond both ends and to
     * both sides.
     * 
     * @param a start point of the segment ab.
     * @param b the end point.
     * @param offset the offset from the segment.
     * @param result Will contain the four rectangle corners.
     */
    public static void getSegmentRectangle( Tuple3d a, Tuple3d b, double offset, Tuple3d[] result )
    {
        Vector3d ab = new Vector3d();
        ab.sub( b, a );
        // These are the corners of the widthOffset/lengthOffset version with both set to offset.
        // For a = (0,0), b = (10,0), offset 1: (-1,1), (-1,-1), (11,-1), (11,1).
        if ( !isZero( ab ) )
        {
            ab.normalize();
            ab.scale( offset );
        }

        // Start side
        result[0].x = a.x - ab.x - ab.y;
        result[0].y = a.y - ab.y + ab.x;
        result[1].x = a.x - ab.x + ab.y;
        result[1].y = a.y - ab.y - ab.x;

        // End side
        result[2].x = b.x + ab.x + ab.y;
        result[2].y = b.y + ab.y - ab.x;
        result[3].x = b.x + ab.x - ab.y;
        result[3].y = b.y + ab.y + ab.x;
    }

    /**
     * @return true if the points are counter clock wise, false otherwise.
     */
    public static boolean isCounterClockWise( Tuple3d[] polygon )
    {
        double z = 0;

        int n = polygon.length;
        int j = 0;

        for ( int i = 0; i < n; i++ )
        {
            j = ( i + 1 ) % n;
            z += polygon[i].x * polygon[j].y - polygon[j].x * polygon[i].y;
        }

        // The sum is twice the signed area, computed without the min shift that polygonArea uses.
        // Collinear points and an empty array give false.
        return z > 0;
    }

    /**
     * @return true if the first and the last points are within the epsilon.
     */
    public static boolean isClosedPolygon( Tuple3d[] polygon )
    {
        // An empty array throws ArrayIndexOutOfBoundsException. A single point counts as closed. z
        // is not compared.
        return Math.abs( polygon[0].x - polygon[polygon.length - 1].x ) < EPSILON
                && Math.abs( polygon[0].y - polygon[polygon.length - 1].y ) < EPSILON;
    }

    /**
     * Checks if the point 'p' is on the left hand side of the vector from point 'a' to 'b'. When
     * the point is on the vector this returns <code>false</code>.
     * 
     * @param a start of the vector, only x and y values are being used.
     * @param b end of the vector, only x and y values are being used.
     * @param p the point to test, only x and y values are being used.
     * @return true if the point lies on the left hand side of the vector
     */
    public static boolean isLeftSide( Tuple3d a, Tuple3d b, Tuple3d p )
    {
        // Sign of the cross product of (b - a) and (p - a); positive means left. A point on the
        // line is neither left nor right.
        return ( b.x - a.x ) * ( p.y - a.y ) - ( p.x - a.x ) * ( b.y - a.y ) > 0;
    }

    /**
     * Checks if the point 'p' is on the right hand side of the vector from point 'a' to 'b'. When
     * the point is on the vector this returns <code>false</code>.
     * 
     * @param a start of the vector, only x and y values are being used.
     * @param b end of the vector, only x and y values are being used.
     * @param p the point to test, only x and y values are being used.
     * @return true if the point lies on the right hand side of the vector
     */
    public static boolean isRightSide( Tuple3d a, Tuple3d b, Tuple3d p )
    {
        return ( b.x - a.x ) * ( p.y - a.y ) - ( p.x - a.x ) * ( b.y - a.y ) < 0;
    }

    /**
     * @return true if all points are on right side of the line, false otherwise.
     */
    public static boolean isRightSide( Tuple3d a, Tuple3d b, Tuple3d[] points )
    {
        // Stops at the first point that is not strictly on the right. An empty array gives true.
        for ( Tuple3d p : points )
        {
            if ( !isRightSide( a, b, p ) )
                return false;
        }
        return true;
    }

    /**
     * @return true if all points are on the left side of the line, false otherwise.
     */
    public static boolean isLeftSide( Tuple3d a, Tuple3d b, Tuple3d[] points )
    {
        // Stops at the first point that is not strictly on the left. An empty array gives true.
        for ( Tuple3d p : points )
        {
            if ( !isLeftSide( a, b, p ) )
                return false;
        }
        return true;
    }

    /**
     * 2D perpendicular product (z-component of the cross product) of two vectors, using X and Y
     * only.
     * 
     * @param v0 first vector
     * @param v1 second vector
     * @return perpendicular product of v0 and v1 in respect to X and Y coordinates
     */
    public static double perp( Tuple3d v0, Tuple3d v1 )
    {
        // Positive when v1 turns counterclockwise from v0, zero when the two are parallel.
        return ( v0.x * v1.y - v0.y * v1.x );
    }

    /**
     * 2D perpendicular product of vectors, taking points a1, a2 and b1, b2 as the vector end
     * points. Uses X and Y only.
     * 
     * @param a1 first vector's first point
     * @param a2 first vector's second point
     * @param b1 second vector's first point
     * @param b2 second vector's second point
     * @return perpendicular product of a1, a2 and b1, b2 in respect to X and Y coordinates
     */
    public static double perp( Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2 )
    {
        return ( a2.x - a1.x ) * ( b2.y - b1.y ) - ( b2.x - b1.x ) * ( a2.y - a1.y );
    }

    /**
     * Computes the center point of a circle which contains the given three points. The Z-coordinates
     * of input points will be ignored.
     * 
     * @param a first point on circle circumference
     * @param b second point on circle circumference
     * @param c third point on circle circumference
     * @param result already reserved output point for storing the center-point coordinates
     * 
     * @return true if the center of circle was uniquely determined given the points A, B, and C,
     *         otherwise false.
     */
    public static boolean circleCenter( Tuple3d a, Tuple3d b, Tuple3d c, Tuple3d result )
    {
        double A = b.x - a.x; // delta x between a and b
        double B = b.y - a.y; // delta y between a and b
        double C = c.x - a.x; // delta x between a and c
        double D = c.y - a.y; // delta y between a and c
        double E = A * ( a.x + b.x ) + B * ( a.y + b.y );
        double F = C * ( a.x + c.x ) + D * ( a.y + c.y );
        // G is twice the cross product of (b - a) and (c - b), so it is zero exactly when the
        // three points are collinear. E and F equal |b|² - |a|² and |c|² - |a|², the constants of
        // the two perpendicular bisectors. For a = (0,0), b = (2,0), c = (0,2): E = 4, F = 4, G =
        // 8, and the center is (1,1).
        double G = 2 * ( A * ( c.y - b.y ) - B * ( c.x - b.x ) );

        // Only an exact zero is rejected, so nearly collinear points return true with a very
        // distant center.
        if ( G != 0 )
        {
            result.x = ( D * E - B * F ) / G;
            result.y = ( A * F - C * E ) / G;
            result.z = 0;
            return true;
        }

        return false;
    }

    /** @deprecated use the properly spelled perimeter() method */
    @Deprecated
    public static double prerimeter( Tuple3d[] polygon )
    {
        return perimeter( polygon );
    }

    /**
     * Computes the perimeter of a polygon.
     * 
     * @param polygon vertices
     * @return the perimeter of a polygon.
     */
    public static double perimeter( Tuple3d[] polygon )
    {
        double p = 0;

        int n = polygon.length;
        // Fewer than three points give 0, so a two-point array has perimeter 0.
        if ( n > 2 )
        {
            // Tuple3d.epsilonEquals also compares z, so a closing point with a different z is kept
            // and its edge is counted.
            if ( polygon[0].epsilonEquals( polygon[n - 1], GeomUtils2D.EPSILON ) )
            {
                n--;
            }

            int j = 0;
            for ( int i = 0; i < n; i++ )
            {
                j = ( i + 1 ) % n;
                p += length( polygon[i], polygon[j] );
            }
        }

        return p;
    }

    /**
     * Removes polygon points that are within the tolerance of a neighbouring point or of the line
     * through their neighbours, until no more points are removed or only three points remain.
     * 
     * @param polygon input: Mutable array of polygon points; removed points are set to null.
     * @param tolerance the minimum tolerance for vertex & edge separation.
     * @return the input array if no point was removed, otherwise a new array with the remaining
     *         points.
     */
    static public Point[] cleanPolygon( Point[] polygon, double tolerance )
    {
        // Arrays of three points or fewer are returned unchanged.
        if ( polygon.length > 3 )
        {
            int numberOfNulls = 0;
            // Whole passes are repeated because one removal can make a neighbour removable. Passes
            // stop when one removes nothing or three points remain, so the polygon is never
            // reduced below a triangle.
            while ( ( polygon.length - numberOfNulls ) > 3 )
            {
                // The tolerance is squared once here; the helper compares squared distances.
                int newNulls = cleanPolygon( polygon, tolerance * tolerance, numberOfNulls );
                if ( newNulls == numberOfNulls )
                    break;
                numberOfNulls = newNulls;
            }
            // The caller's array keeps nulls in the removed slots. The compacted copy keeps the
            // order of the remaining points.
            if ( numberOfNulls > 0 )
            {
                int newLength = polygon.length - numberOfNulls;
                Point[] newPolygon = new Point[newLength];
                int j = 0;
                for ( int i = 0; i < polygon.length; i++ )
                {
                    if ( polygon[i] != null )
                        newPolygon[j++] = polygon[i];
                }
                return newPolygon;
            }
        }
        return polygon;
    }

    /**
     * Removes all cleanable points in one pass. Returns the total number of nulls.
     */
    private static int cleanPolygon( Point[] polygon, double toleranceSqr, int numberOfNulls )
    {
        for ( int i = 0; i < polygon.length; i++ )
        {
            Point curr = polygon[i];
            if ( curr == null )
                continue;

            Point prev = null;
            for ( int j = 1; j < polygon.length; j++ )
            {
                // Walks backwards around the ring and skips slots nulled earlier in this or a
                // previous pass, so each test uses the current neighbours.
                int ind = ( i + polygon.length - j ) % polygon.length;
                prev = polygon[ind];
                if ( prev != null )
                    break;
            }
            // prev or next is null only when curr is the last point left.
            if ( prev == null )
                return numberOfNulls;

            Point next = null;
            for ( int j = 1; j < polygon.length; j++ )
            {
                int ind = ( i + j ) % polygon.length;
                next = polygon[ind];
                if ( next != null )
                    break;
            }
            if ( next == null )
                return numberOfNulls;

            // A point is removed in four cases: its neighbours nearly coincide (a spike that
            // doubles back), it nearly coincides with either neighbour, or it lies within
            // tolerance of the infinite line through its neighbours. With tolerance 0.01, (5,0)
            // between (0,0) and (10,0) is at distance 0 and is removed.
            boolean toRemove = epsilonEqualsSquared( prev, next, toleranceSqr )
                    // The two adjacent points are close.
                    || epsilonEqualsSquared( curr, prev, toleranceSqr ) // The two points were
                                                                        // similar.
                    || epsilonEqualsSquared( curr, next, toleranceSqr )
                    || pointLineDistanceSqr( prev, next, curr ) <= toleranceSqr;
            if ( toRemove )
            {
                polygon[i] = null;
                numberOfNulls++;
                // The pass stops as soon as three points remain.
                if ( ( polygon.length - numberOfNulls ) == 3 )
                {
                    return numberOfNulls;
                }
            }
        }
        return numberOfNulls;
    }

    /**
     * @param p0 the triangle point
     * @param p1 the triangle point
     * @param p2 the triangle point
     * @return the area of the triangle defined by the three vertices.
     */
    static public double triangleArea( Tuple3d p0, Tuple3d p1, Tuple3d p2 )
    {
        double result = 0.5 * ( ( ( p1.x - p0.x ) * ( p2.y - p0.y ) ) - ( ( p2.x - p0.x ) * ( p1.y - p0.y ) ) );

        // Absolute value, so vertex order does not matter: (0,0), (4,0), (0,3) gives 6.
        return result < 0 ? -result : result;
    }

    /**
     * Computes the area of a polygon.
     * 
     * @param polygon vertices.
     * @return The area of a polygon.
     */
    static public double polygonArea( Tuple3d[] polygon )
    {
        double z = 0;

        int n = polygon.length;
        int j = 0;

        // Tuple3d.epsilonEquals compares x, y and z. A matching closing point is dropped so n
        // counts distinct vertices, and a closed array of three points then returns 0.
        if ( n > 2 && ( polygon[0].epsilonEquals( polygon[n - 1], GeomUtils2D.EPSILON ) ) )
        {
            n--;
        }

        if ( n > 2 )
        {
            Point min = new Point();
            // Coordinates are shifted by the minimum corner before the shoelace sum. Area does not
            // change under translation, and the shifted products keep more precision with large
            // coordinates. For (0,0), (4,0), (0,3) the sum is 12 and the area 6.
            getMinimum( polygon, min );
            for ( int i = 0; i < n; i++ )
            {
                j = ( i + 1 ) % n;

                z += ( polygon[i].x - min.x ) * ( polygon[j].y - min.y );
                z -= ( polygon[j].x - min.x ) * ( polygon[i].y - min.y );
            }

            if ( z < 0 )
                z = -z;

            z = 0.5 * z;
        }

        return z;
    }

    /**
     * Finds minimum X and Y coordinates in polygon.
     * 
     * @param points polygon to be investigated.
     * @param min output data point.
     */
    static public void getMinimum( Tuple3d[] points, Tuple3d min )
    {
        // An empty array leaves min unchanged. Only x and y are written.
        if ( points.length > 0 )
        {
            min.x = points[0].x;
            min.y = points[0].y;

            for ( int i = 1; i < points.length; ++i )
            {
                min.x = Math.min( min.x, points[i].x );
                min.y = Math.min( min.y, points[i].y );
            }
        }
    }

    /**
     * Computes the area of a polygon. The sign of the area indicates the polygon orientation. The
     * area is negative in clockwise direction and positive in counter clockwise direction.
     * 
     * @param polygon vertices.
     * @return The area of a polygon.
     */
    static public double signedPolygonArea( Tuple3d[] polygon )
    {
        double z = 0;

        int n = polygon.length;
        if ( n > 2 )
        {
            if ( polygon[0].epsilonEquals( polygon[n - 1], GeomUtils2D.EPSILON ) )
            {
                n--;
            }

            Point min = new Point();
            getMinimum( polygon, min );
            int j = 0;
            for ( int i = 0; i < n; i++ )
            {
                j = ( i + 1 ) % n;

                z += ( polygon[i].x - min.x ) * ( polygon[j].y - min.y );
                z -= ( polygon[j].x - min.x ) * ( polygon[i].y - min.y );
            }

            z = 0.5 * z;
        }

        return z;
    }

    /**
     * Computes the polygon centroid.
     * 
     * @param polygon the input polygon.
     * @param centroid output polygon centroid.
     */
    static public void polygonCentroid( Tuple3d[] polygon, Tuple3d centroid )
    {
        int n = polygon.length;
        if ( n > 2 )
        {
            if ( polygon[0].epsilonEquals( polygon[n - 1], GeomUtils2D.EPSILON ) )
            {
                n--;
            }

            // signedPolygonArea drops the same closing point itself, so area matches the n
            // vertices summed below. Using the signed value keeps the quotient correct for both
            // orientations: a clockwise polygon gives negative sums and a negative area.
            double area = signedPolygonArea( polygon );
            // An area of exactly zero, from collinear or coincident points, falls back to the
            // vertex average.
            if ( area != 0 )
            {
                Point min = new Point();
                getMinimum( polygon, min );

                centroid.set( 0, 0, 0 );
                int j = 0;
                for ( int i = 0; i < n; i++ )
                {
                    j = ( i + 1 ) % n;

                    double xi = polygon[i].x - min.x;
                    double yi = polygon[i].y - min.y;

                    double xj = polygon[j].x - min.x;
                    double yj = polygon[j].y - min.y;

                    centroid.x += ( xi + xj ) * ( xi * yj - xj * yi );
                    centroid.y += ( yi + yj ) * ( xi * yj - xj * yi );
                }

                // Centroid = sums / (6 · signed area), then shifted back by min. For the square
                // (0,0), (2,0), (2,2), (0,2) both sums are 24 and the area is 4, giving (1,1).
                centroid.scale( 1.0 / ( 6.0 * area ) );
                centroid.add( min );
            } else
            {
                // If area is zero then result is average of vertices.
                centroid.set( 0, 0, 0 );
                for ( int i = 0; i < n; i++ )
                {
                    centroid.add( polygon[i] );
                }
                centroid.scale( 1.0 / n );
            }
        } else if ( n == 1 )
        {
            // A single point is its own centroid. Two points or an empty array leave centroid
            // unchanged.
            centroid.set( polygon[0] );
        }
    }

    /**
     * Tests if a point X, Y is inside the polygon. Ignores Z-coordinate.
     * 
     * @param point point.
     * @param polygon polygon vertices.
     * @return true if the point is inside, false if it is outside.
     */
    public static boolean pointInPolygon( Tuple3d point, Tuple3d[] polygon )
    {
        boolean inside = false;

        int n = polygon.length;
        // Fewer than three points always give false. A repeated closing point is dropped so its
        // zero-length edge is not visited.
        if ( n > 2 )
        {
            if ( polygon[0].epsilonEquals( polygon[n - 1], GeomUtils2D.EPSILON ) )
            {
                n--;
            }

            for ( int i = 0, j = n - 1; i < n; j = i++ )
            {
                // Even-odd crossing test with a horizontal ray towards +x. The half-open y
                // condition counts a vertex shared by two edges once and never admits a horizontal
                // edge, so the division never has a zero denominator. Points exactly on the
                // boundary may come out on either side.
                if ( ( ( polygon[i].y <= point.y && point.y < polygon[j].y ) || ( polygon[j].y <= point.y && point.y < polygon[i].y ) ) &&
                        ( point.x < ( polygon[j].x - polygon[i].x ) * ( point.y - polygon[i].y ) / ( polygon[j].y - polygon[i].y ) + polygon[i].x ) )
                {
                    inside = !inside;
                }
            }
        }

        return inside;
    }

    /**
     * Tests if a polygon1 is within polygon2. Ignores Z-coordinate. Tolerance is needed to stop
     * small segments in polygon1 that are on the border of polygon2 from flagging this poly as not
     * in poly2
     * 
     * @param polygon1 polygon.
     * @param polygon2 polygon vertices.
     * @param tolerance the tolerance
     * @return return values: true -> polygon1 is inside, false -> polygon1 is outside.
     */
    public static boolean polygonInPolygon( Tuple3d[] polygon1, Tuple3d[] polygon2, double tolerance )
    {

        Area poly1 = LayoutPlugin.polygonToArea( polygon1 );
        Area poly2 = LayoutPlugin.polygonToArea( polygon2 );
        return areaInArea( poly1, poly2, tolerance );
    }

    /**
     * Tests if all points of insidePoly are within outsidePoly. Ignores Z-coordinate and uses no
     * additional tolerance.
     * 
     * @param insidePoly polygon.
     * @param outsidePoly polygon vertices.
     * @return return values: true -> insidePoly is inside, false -> insidePoly is outside.
     */
    public static boolean polygonInPolygon( Point[] insidePoly, Point[] outsidePoly )
    {
        // Only vertices are tested, with the same boundary handling as pointInPolygon. An empty
        // insidePoly gives true.
        for ( Point point : insidePoly )
        {
            if ( !pointInPolygon( point, outsidePoly ) )
                return false;
        }

        return true;
    }

    /**
     * Test to see if one area is completely inside another area, you might want to use a tolerance
     * so that small areas at the boundaries are not taken into account.
     * 
     * @param a the area to be tested
     * @param b the area it should be inside of
     * @param tolerance the tolerance; its square is taken as the ignored area in square millimeters
     * @return true if all of Area a is inside of area b
     */
    public static boolean areaInArea( Area a, Area b, double tolerance )
    {

        // A negative tolerance is used by its magnitude.
        tolerance = Math.abs( tolerance );
        boolean result = false;

        Rectangle2D polyBounds = a.getBounds2D();
        Rectangle2D shapeBounds = b.getBounds2D();
        // Bounds that do not overlap return false at once. An empty a has empty bounds and also
        // returns false.
        if ( polyBounds.intersects( shapeBounds ) )
        {
            // quick check for overlap
            Area area = new Area( a );
            if ( tolerance > 0 )
            {
                // The resize works on a copy, so the caller's b is not changed.
                Area areaB = new Area( b );
                LayoutPlugin.resizeArea( areaB, tolerance );
                area.subtract( areaB );
            } else
            {
                area.subtract( b );
            }
            // An empty remainder means an exact fit. Otherwise the leftover part of a is compared
            // with tolerance², read as square millimeters: tolerance 10 allows a leftover under
            // 100 mm².
            if ( area.isEmpty() )
            {
                result = true;
            } else
            {
                // Convert the tolerance from mm to the internal type.
                double areaTolerance = AreaUnitType.SQUARE_MILLIMETER.getInternalValue( tolerance * tolerance );

                // Area values are in the internal unit type.
                double areaValue = LayoutPlugin.getArea( area );

                // The remaining area must be smaller than the tolerance.
                result = areaValue < areaTolerance;
            }
        }

        return result;
    }

    /**
     * Test to see if two segments intersect each-to-other.
     * 
     * @param a1 Start point of the segment a
     * @param a2 End point of the segment a
     * @param b1 Start point of the segment b
     * @param b2 End point of the segment b
     * @return true if segments intersect, otherwise false.
     */
    public static boolean linesIntersect( Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2 )
    {
        return Line2D.linesIntersect( a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y );
    }

    /**
     * Computes the distance between a point and a line-segment.
     * 
     * @param a1 Start point of the segment a
     * @param a2 End point of the segment a
     * @param p The point.
     * @return the distance between a point and a line-segment.
     */
    public static double pointSegmentDistance( Tuple3d a1, Tuple3d a2, Tuple3d p )
    {
        return Math.sqrt( pointSegmentDistanceSqr( a1, a2, p ) );
    }

    /**
     * Computes the distance between a point and a line.
     * 
     * @param a1 The start point of the line.
     * @param a2 The end point of the line.
     * @param p The point.
     * @return the distance between a point and a line.
     */
    public static double pointLineDistance( Tuple3d a1, Tuple3d a2, Tuple3d p )
    {
        return Math.sqrt( pointLineDistanceSqr( a1, a2, p ) );
    }

    /**
     * Computes the squared distance between a point and a line-segment.
     * 
     * @param a1 The start point of the line-segment.
     * @param a2 The end point of the line-segment.
     * @param p The point.
     * @return the squared distance between a point and a line-segment.
     */
    public static double pointSegmentDistanceSqr( Tuple3d a1, Tuple3d a2, Tuple3d p )
    {
        double distance = 0;

        // A segment shorter than EPSILON on both axes is measured as a point.
        boolean aIsPoint = Math.abs( a1.x - a2.x ) < GeomUtils2D.EPSILON && Math.abs( a1.y - a2.y ) < GeomUtils2D.EPSILON;

        if ( aIsPoint )
        {
            distance = lengthSquared( a1, p );
        } else
        {
            distance = Line2D.ptSegDistSq( a1.x, a1.y, a2.x, a2.y, p.x, p.y );
        }
        return distance;
    }

    /**
     * Computes the squared distance between a point and a line.
     * 
     * @param a1 The start point of the line.
     * @param a2 The end point of the line.
     * @param p The point.
     * @return the squared distance between a point and a line.
     */
    public static double pointLineDistanceSqr( Tuple3d a1, Tuple3d a2, Tuple3d p )
    {
        double distance = 0;

        // Two nearly equal points give the line no direction, so the distance to a1 is used.
        boolean aIsPoint = Math.abs( a1.x - a2.x ) < GeomUtils2D.EPSILON && Math.abs( a1.y - a2.y ) < GeomUtils2D.EPSILON;

        if ( aIsPoint )
        {
            distance = lengthSquared( a1, p );
        } else
        {
            distance = Line2D.ptLineDistSq( a1.x, a1.y, a2.x, a2.y, p.x, p.y );
        }
        return distance;
    }

    /**
     * Computes the distance between two segments.
     * 
     * @param a1 Start point of the first segment.
     * @param a2 End point of the first segment.
     * @param b1 Start point of the second segment.
     * @param b2 End point of the second segment.
     * @return the distance between two segments.
     */
    public static double segmentSegmentDistance( Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2 )
    {
        return Math.sqrt( segmentSegmentDistanceSqr( a1, a2, b1, b2 ) );
    }

    /**
     * Computes the squared distance between two segments.
     * 
     * @param a1 Start point of the first segment.
     * @param a2 End point of the first segment.
     * @param b1 Start point of the second segment.
     * @param b2 End point of the second segment.
     * @return the squared distance between two segments.
     */
    public static double segmentSegmentDistanceSqr( Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2 )
    {
        double distance = Double.MAX_VALUE;

        // A segment shorter than EPSILON along both axes is treated as its start point.
        boolean aIsPoint = Math.abs( a1.x - a2.x ) < GeomUtils2D.EPSILON && Math.abs( a1.y - a2.y ) < GeomUtils2D.EPSILON;

        boolean bIsPoint = Math.abs( b1.x - b2.x ) < GeomUtils2D.EPSILON && Math.abs( b1.y - b2.y ) < GeomUtils2D.EPSILON;

        if ( aIsPoint && bIsPoint )
        {
            distance = lengthSquared( a1, b1 );
        } else if ( aIsPoint )
        {
            distance = Line2D.ptSegDistSq( b1.x, b1.y, b2.x, b2.y, a1.x, a1.y );
        } else if ( bIsPoint )
        {
            distance = Line2D.ptSegDistSq( a1.x, a1.y, a2.x, a2.y, b1.x, b1.y );
        } else if ( Line2D.linesIntersect( a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y ) )
        {
            // Line2D.linesIntersect also reports touching and collinear overlapping segments, so
            // these give exactly 0, which segmentAreaIntersect tests with == 0.
            distance = 0;
        } else
        {
            // The nearest distance is found at one of the end points.
            distance = Line2D.ptSegDistSq( a1.x, a1.y, a2.x, a2.y, b1.x, b1.y );
            distance = Math.min( distance, Line2D.ptSegDistSq( a1.x, a1.y, a2.x, a2.y, b2.x, b2.y ) );
            distance = Math.min( distance, Line2D.ptSegDistSq( b1.x, b1.y, b2.x, b2.y, a1.x, a1.y ) );
            distance = Math.min( distance, Line2D.ptSegDistSq( b1.x, b1.y, b2.x, b2.y, a2.x, a2.y ) );
        }

        return distance;
    }

    /**
     * Computes the squared distance between two segments and the nearest points.
     * 
     * @param a1 Start point of the first segment.
     * @param a2 End point of the first segment.
     * @param b1 Start point of the second segment.
     * @param b2 End point of the second segment.
     * @param result1 Will receive the closest point of the first segment.
     * @param result2 Will receive the closest point of the second segment.
     * @return the squared distance between two segments.
     */
    public static double segmentSegmentDistanceSqr( Tuple3d a1, Tuple3d a2, Tuple3d b1, Tuple3d b2, Tuple3d result1, Tuple3d result2 )
    {
        double distance = Double.MAX_VALUE;

        boolean aIsPoint = Math.abs( a1.x - a2.x ) < GeomUtils2D.EPSILON && Math.abs( a1.y - a2.y ) < GeomUtils2D.EPSILON;

        boolean bIsPoint = Math.abs( b1.x - b2.x ) < GeomUtils2D.EPSILON && Math.abs( b1.y - b2.y ) < GeomUtils2D.EPSILON;

        Point p = new Point();

        if ( aIsPoint && bIsPoint )
        {
            distance = lengthSquared( a1, b1 );
            if ( result1 != null )
                result1.set( a1 );
            if ( result2 != null )
                result2.set( b1 );
        } else if ( aIsPoint )
        {
            distance = pointSegmentDistanceSqr( b1, b2, a1, p );
            if ( result1 != null )
                result1.set( a1 );
            if ( result2 != null )
                result2.set( p );
        } else if ( bIsPoint )
        {
            distance = pointSegmentDistanceSqr( a1, a2, b1, p );
            if ( result1 != null )
                result1.set( p );
            if ( result2 != null )
                result2.set( b1 );
        } else if ( segmentSegmentIntersection( a1, a2, b1, b2, result1 ) )
        {
            if ( result2 != null )
                result2.set( result1 );
            distance = 0;
        } else
        {
            // The nearest distance is found at one of the end points.
            double distTmp = 0;

            distTmp = pointSegmentDistanceSqr( b1, b2, a1, p );
            // The comparison is strict, so among equal distances the first candidate keeps result1
            // and result2. p is scratch and is copied out before the next call overwrites it.
            if ( distTmp < distance )
            {
                distance = distTmp;
                if ( result1 != null )
                    result1.set( a1 );
                if ( result2 != null )
                    result2.set( p );
            }

            distTmp = pointSegmentDistanceSqr( b1, b2, a2, p );
            if ( distTmp < distance )
            {
                distance = distTmp;
                if ( result1 != null )
                    result1.set( a2 );
                if ( result2 != null )
                    result2.set( p );
            }

            distTmp = pointSegmentDistanceSqr( a1, a2, b1, p );
            if ( distTmp < distance )
            {
                distance = distTmp;
                if ( result1 != null )
                    result1.set( p );
                if ( result2 != null )
                    result2.set( b1 );
            }

            distTmp = pointSegmentDistanceSqr( a1, a2, b2, p );
            if ( distTmp < distance )
            {
                distance = distTmp;
                if ( result1 != null )
                    result1.set( p );
                if ( result2 != null )
                    result2.set( b2 );
            }
        }

        return distance;
    }

    /**
     * Computes the squared distance between a point and a segment and the nearest point.
     * 
     * @param a1 Start point of the first segment.
     * @param a2 End point of the first segment.
     * @param p a point.
     * @param result closest point will be stored here.
     * @return the squared distance between a point and a segment.
     */
    public static double pointSegmentDistanceSqr( Tuple3d a1, Tuple3d a2, Tuple3d p, Tuple3d result )
    {
        double distance = 0;

        boolean aIsPoint = Math.abs( a1.x - a2.x ) < GeomUtils2D.EPSILON && Math.abs( a1.y - a2.y ) < GeomUtils2D.EPSILON;

        if ( aIsPoint )
        {
            distance = lengthSquared( a1, p );
            if ( result != null )
                result.set( a1 );
        } else if ( result == null )
        {
            distance = Line2D.ptSegDistSq( a1.x, a1.y, a2.x, a2.y, p.x, p.y );
        } else
        {
            double tau = projectPointOnLine( p, a1, a2, result );

            // result already holds the foot of the perpendicular. Outside [0, 1] it is replaced by
            // the nearer end point.
            if ( tau < 0 )
            {
                // Nearest point is 'a1'
                distance = lengthSquared( a1, p );

                result.set( a1 );
            } else if ( tau > 1 )
            {
                // Nearest point is 'a2'
                distance = lengthSquared( a2, p );

                result.set( a2 );
            } else
            {
                distance = lengthSquared( result, p );
            }
        }
        return distance;
    }

    /**
     * Computes the distance between a segment and a polygon.
     * 
     * @param a1 The start point of the segment.
     * @param a2 The end point of the segment.
     * @param polygon The polygon.
     * @return the distance between a segment and a polygon.
     */
    public static double segmentPolygonDistance( Tuple3d a1, Tuple3d a2, Tuple3d[] polygon )
    {
        return Math.sqrt( segmentPolygonDistanceSqr( a1, a2, polygon ) );
    }

    /**
     * Computes the squared distance between a segment and a polygon.
     * 
     * @param a1 The start point of the segment.
     * @param a2 The end point of the segment.
     * @param polygon The polygon.
     * @return the squared distance between a segment and a polygon.
     */
    public static double segmentPolygonDistanceSqr( Tuple3d a1, Tuple3d a2, Tuple3d[] polygon )
    {
        double distance = Double.MAX_VALUE;
        // A single point is measured as a point. Otherwise each edge is tested, including the
        // closing edge from the last vertex to the first. An empty polygon returns
        // Double.MAX_VALUE. The loop stops early once a distance of 0 is found.
        if ( polygon.length == 1 )
        {
            distance = pointSegmentDistanceSqr( a1, a2, polygon[0] );
        } else
        {
            for ( int i = 0, j = 0; i < polygon.length && distance > 0; ++i )
            {
                j = ( i + 1 ) % polygon.length;
                distance = Math.min( distance, segmentSegmentDistanceSqr( a1, a2, polygon[i], polygon[j] ) );
            }
        }

        return distance;
    }

    /**
     * Computes the distance between two polygons.
     * 
     * @param polygon1 The first polygon.
     * @param polygon2 The second polygon.
     * @return the distance between two polygons.
     */
    public static double polygonPolygonDistance( Tuple3d[] polygon1, Tuple3d[] polygon2 )
    {
        return Math.sqrt( polygonPolygonDistanceSqr( polygon1, polygon2 ) );
    }

    /**
     * Computes the squared distance between two polygons.
     * 
     * @param polygon1 The first polygon.
     * @param polygon2 The second polygon.
     * @return the squared distance between two polygons.
     */
    public static double polygonPolygonDistanceSqr( Tuple3d[] polygon1, Tuple3d[] polygon2 )
    {
        double distance = Double.MAX_VALUE;
        // Only edges are compared, so a polygon lying wholly inside the other gives the gap
        // between their boundaries, not 0. If either polygon is empty the result is
        // Double.MAX_VALUE.
        for ( int i = 0, j = 0; i < polygon1.length && distance > 0; ++i )
        {
            j = ( i + 1 ) % polygon1.length;
            distance = Math.min( distance, segmentPolygonDistanceSqr( polygon1[i], polygon1[j], polygon2 ) );
        }
        return distance;
    }

    /**
     * Computes the squared distance between two polygons and the nearest points.
     * 
     * @param polygon1 The first polygon.
     * @param polygon2 The second polygon.
     * @param result1 receives the nearest point on polygon1.
     * @param result2 receives the nearest point on polygon2.
     * @return the squared distance between two polygons.
     */
    public static double polygonPolygonDistanceSqr( Tuple3d[] polygon1, Tuple3d[] polygon2, Tuple3d result1, Tuple3d result2 )
    {
        Point3d tmp1 = new Point3d();
        Point3d tmp2 = new Point3d();

        double distance = Double.MAX_VALUE;
        // result1 and result2 are written only when some edge pair is found, so with an empty
        // polygon they are left unchanged.
        for ( int i = 0; i < polygon1.length && distance > 0; ++i )
        {
            int ii = ( i + 1 ) % polygon1.length;
            for ( int j = 0; j < polygon2.length && distance > 0; ++j )
            {
                int jj = ( j + 1 ) % polygon2.length;
                double distTmp = segmentSegmentDistanceSqr( polygon1[i], polygon1[ii], polygon2[j], polygon2[jj], tmp1,
                        tmp2 );
                if ( distTmp < distance )
                {
                    distance = distTmp;
                    if ( result1 != null )
                        result1.set( tmp1 );
                    if ( result2 != null )
                        result2.set( tmp2 );
                }
            }
        }

        return distance;
    }

    /**
     * Tests, if any of the lines of the first polygon intersects with any of the lines of the
     * second polygon.
     * 
     * @param polygon1 The first polygon.
     * @param polygon2 The second polygon.
     * @return true if polygons intersect, otherwise false.
     */
    public static boolean linesIntersect( Tuple3d[] polygon1, Tuple3d[] polygon2 )
    {
        // The closing edge of each polygon is included, and touching or collinear edges count as a
        // hit.
        for ( int i = 0; i < polygon1.length; ++i )
        {
            Tuple3d a1 = polygon1[i];
            Tuple3d a2 = polygon1[( i + 1 ) % polygon1.length];
            for ( int j = 0; j < polygon2.length; ++j )
            {
                Tuple3d b1 = polygon2[j];
                Tuple3d b2 = polygon2[( j + 1 ) % polygon2.length];
                if ( linesIntersect( a1, a2, b1, b2 ) )
                    return true;
            }
        }
        return false;
    }

    /**
     * Tests, if two rectangles with edges parallel to the X- and Y-axes are intersecting. Each
     * rectangle is defined by the lower left corner (min) and the upper right (max) corner.
     * 
     * @param min1 Lower-left corner of first rectangle.
     * @param max1 Upper-right corner of first rectangle.
     * @param min2 Lower-left corner of second rectangle.
     * @param max2 Upper-right corner of second rectangle.
     * @return true if rectangles intersect.
     */
    public static boolean rectanglesIntersects( Tuple3d min1, Tuple3d max1, Tuple3d min2, Tuple3d max2 )
    {
        // Touching edges count as intersecting, because only strict separation returns false.
        if ( min1.x > max2.x || min2.x > max1.x || min1.y > max2.y || min2.y > max1.y )
        {
            return false;
        }
        return true;
    }

    /**
     * Computes the intersection point of the lines through p1 and p2, directing towards dir1 and
     * dir2, respectively. Only the x- and y-coordinates of input points are used, and only the x-
     * and y-coordinates of the result point are set.
     * 
     * @param p1 Origin of the ray 1
     * @param dir1 Direction of the ray 1
     * @param p2 Origin of the ray 2
     * @param dir2 Direction of the ray 2
     * @param r Will receive the intersection point.
     * @return true if the directions are not parallel.
     */
    public static boolean rayRayIntersection( Tuple3d p1, Tuple3d dir1, Tuple3d p2, Tuple3d dir2, Tuple3d r )
    {
        double perp = dir1.x * dir2.y - dir1.y * dir2.x;
        // The parallel threshold applies to the unnormalized cross product, so it depends on the
        // lengths of dir1 and dir2.
        if ( Math.abs( perp ) < EPSILON )
            return false;

        double cx = p2.x - p1.x;
        double cy = p2.y - p1.y;
        // t is measured in units of dir1 and may be negative, so the crossing of the two infinite
        // lines is returned even when it lies behind p1 or p2. For p1 = (0,0), dir1 = (1,0), p2 =
        // (2,-1), dir2 = (0,1): perp = 1, t = 2, and r = (2,0).
        double t = ( cx * dir2.y - cy * dir2.x ) / perp;

        r.x = p1.x + t * dir1.x;
        r.y = p1.y + t * dir1.y;

        return true;
    }

    /**
     * Computes the intersection point of two lines' infinite extensions. Only the x- and
     * y-coordinates of input points are used.
     * 
     * @param p1 a point on first line
     * @param p2 another point on first line
     * @param p3 a point on second line
     * @param p4 another point on second line
     * @param result Will receive the intersection point. this argument is allowed to be null, in
     *            which case it will be ignored.
     * @return true if the lines intersect, false if they are parallel.
     */
    public static boolean lineLineIntersection( Tuple3d p1, Tuple3d p2, Tuple3d p3, Tuple3d p4, Tuple3d result )
    {
        double bx = p2.x - p1.x;
        double by = p2.y - p1.y;
        double dx = p4.x - p3.x;
        double dy = p4.y - p3.y;

        // b perp d
        double perp = bx * dy - by * dx;
        // The threshold applies to the unnormalized cross product, so short input segments are
        // rejected as parallel at larger angles than long ones.
        if ( Math.abs( perp ) < EPSILON )
            return false;

        double cx = p3.x - p1.x;
        double cy = p3.y - p1.y;
        // c perp d
        double t = ( cx * dy - cy * dx ) / perp;

        if ( result != null )
        {
            result.x = p1.x + t * bx;
            result.y = p1.y + t * by;
        }

        return true;
    }

    /**
     * Computes the projection of the point 'p' on the line p1p2.
     * 
     * @param p point to be projected.
     * @param p1 the first point defining the line.
     * @param p2 the second point defining the line.
     * @param result projected point on the line.
     * @return projection coefficient on the line. If tau is zero, then the projection point is 'p1'
     *         and if tau is 1 , then the projection point is 'p2'. To get a point on the line use
     *         formula p1 + tau*(p2 - p1). The returned value is zero, if the line is shorter than
     *         the tolerance (p1 equals p2).
     */
    public static double projectPointOnLine( Tuple3d p, Tuple3d p1, Tuple3d p2, Tuple3d result )
    {
        double tau = 0;
        double lengthSqr = lengthSquared( p1, p2 );
        // The threshold applies to the squared length. Lines shorter than about 0.0316, the square
        // root of EPSILON, keep tau 0, so result is p1.
        // tau = (p2 - p1)·(p - p1) / |p2 - p1|². For p1 = (0,0), p2 = (10,0), p = (4,3): tau = 40
        // / 100 = 0.4 and result = (4,0). tau is not clamped, so values outside [0, 1] fall on the
        // extension.
        if ( lengthSqr >= GeomUtils2D.EPSILON )
            tau = ( ( p2.x - p1.x ) * ( p.x - p1.x ) + ( p2.y - p1.y ) * ( p.y - p1.y ) ) / lengthSqr;
        if ( result != null )
        {
            result.x = p1.x + ( p2.x - p1.x ) * tau;
            result.y = p1.y + ( p2.y - p1.y ) * tau;
        }
        return tau;
    }

    /**
     * Tests if the point 'p' is on the line p1p2.
     * 
     * @param p point to be tested.
     * @param p1 the first point defining the line.
     * @param p2 the second point defining the line.
     * @param resultPoint projected point on the line. To get a point on the line use formula: x = x1 +
     *            (x2 - x1)*tau y = y1 + (y2 - y1)*tau
     * @param tolerance the tolerance in case of the lengths are a little bit out
     * @return true if the projection is between the end points and the point is within the
     *         tolerance of the line, or if the distance between the nearest end point and the
     *         projection point is within the tolerance
     */
    public static boolean isPointOnLine( Tuple3d p, Tuple3d p1, Tuple3d p2, Tuple3d resultPoint, double tolerance )
    {
        boolean result = false;

        double tau = projectPointOnLine( p, p1, p2, resultPoint );
        // Squared once so it compares directly with the squared lengths below.
        tolerance *= tolerance;

        // Beyond an end, only the overshoot of the projection past that end is compared with
        // tolerance; the perpendicular distance of p is not checked there. Between the ends, the
        // distance from p to the line is used.
        if ( tau < 0 )
        {
            result = ( lengthSquared( p1, resultPoint ) <= tolerance );
        } else if ( tau > 1 )
        {
            result = ( lengthSquared( p2, resultPoint ) <= tolerance );
        } else
        {
            result = ( lengthSquared( p, resultPoint ) <= tolerance );
        }

        return result;
    }

    /**
     * Create a convenient rectangle in the XY plane.
     * 
     * @param minX the minimum x value
     * @param minY the minimum y value
     * @param maxX the maximum x value
     * @param maxY the maximum y value
     * @return 4 points that describe the rectangle.
     */
    public static Point3d[] createRectangle( double minX, double minY, double maxX, double maxY )
    {
        // The order is counterclockwise when minX < maxX and minY < maxY.
        Point3d[] result =
                new Point3d[] {
                        new Point3d( minX, minY, 0 ), new Point3d( maxX, minY, 0 ), new Point3d( maxX, maxY, 0 ),
                        new Point3d( minX, maxY, 0 )
                };

        return result;
    }

    /**
     * Computes the signed angle difference from start to end, taking the shorter rotation
     * direction.
     */
    public static double getAngleDiff( double end, double start )
    {
        // atan2 values in (-π, π] are mapped to [0, 2π) first. The result is the signed shorter
        // rotation: for end = -3.0 and start = 3.0 it is about +0.283 rad, crossing π, instead of
        // -6.0.
        if ( end < 0 )
            end += 2 * Math.PI;
        if ( start < 0 )
            start += 2 * Math.PI;
        if ( end >= start && ( end - start ) < Math.PI )
            return ( end - start );
        if ( end > start && ( end - start ) > Math.PI )
            return ( end - start - 2 * Math.PI );
        if ( start > end && ( start - end ) < Math.PI )
            return ( end - start );
        return end - start + 2 * Math.PI;
    }

    /**
     * Tests if two areas are intersecting.
     * 
     * @param a first polygon
     * @param b second polygon
     * @param tolerance the tolerance
     * @return true if two areas are overlapping each-to-other
     */
    public static boolean areasIntersect( Area a, Area b, double tolerance )
    {
        // quick check for overlap
        if ( a.getBounds2D().intersects( b.getBounds2D() ) )
        {
            Area intersection = new Area( a );
            intersection.intersect( b );

            // Both the width and the height of the overlap's bounding box must exceed tolerance.
            // This measures the box of the whole intersection, not its area. With a non-negative
            // tolerance, areas that only touch return false.
            return intersection.getBounds2D().getWidth() > tolerance && intersection.getBounds2D().getHeight() > tolerance;
        } else
            return false;
    }

    /**
     * Tests if a segment and an area are intersecting.
     * 
     * @param p1 first segment point
     * @param p2 second segment point
     * @param a the area
     * @return true if the segment touches the area
     */
    public static boolean segmentAreaIntersect( Point p1, Point p2, Area a )
    {
        // create polygons from area to check points and distances directly
        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        ArrayList<Point[]> holes = new ArrayList<Point[]>();
        LayoutPlugin.areaToPolygons( a, polygons, holes );
        // Point has to be inside the polygon, i.e. not inside hole. Check both cases
        boolean p1InPoly = pointInAnyPolygon( p1, polygons ) && !pointInAnyPolygon( p1, holes );
        if ( p1InPoly )
            return true;
        boolean p2InPoly = pointInAnyPolygon( p2, polygons ) && !pointInAnyPolygon( p2, holes );
        if ( p2InPoly )
            return true;
        // p1 and p2 not in polygon, check intersections
        for ( Point[] hole : holes )
        {
            // A literal 0 comes back whenever the segment touches or crosses an edge, so this also
            // catches a segment that passes through the area with both ends outside it.
            if ( segmentPolygonDistanceSqr( p1, p2, hole ) == 0 )
                return true;
        }
        for ( Point[] poly : polygons )
        {
            if ( segmentPolygonDistanceSqr( p1, p2, poly ) == 0 )
                return true;
        }
        return false;
    }

    private static boolean pointInAnyPolygon( Point p, ArrayList<Point[]> polygons )
    {
        // Stops at the first polygon that contains p. An empty list gives false.
        boolean pInPoly = false;
        for ( Point[] polygon : polygons )
        {
            if ( pointInPolygon( p, polygon ) )
            {
                pInPoly = true;
                break;
            }
        }
        return pInPoly;
    }

    /**
     * Tests if a segment is completely covered by area.
     * 
     * @param p1 first segment point
     * @param p2 second segment point
     * @param areaIn the area
     * @return true if segment is covered by the area
     */
    public static boolean segmentCoveredByArea( Point p1, Point p2, Area areaIn )
    {
        // Resize the area a small amount so that a segment lying on the boundary of a
        // polygon is considered to be inside.
        Area area = new Area( areaIn );
        LayoutPlugin.resizeArea( area, 0.001 );

        // create polygons from area to check points and distances directly
        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        ArrayList<Point[]> holes = new ArrayList<Point[]>();
        LayoutPlugin.areaToPolygons( area, polygons, holes );

        // Segment ends must not be inside a hole
        boolean p1Inhole = pointInAnyPolygon( p1, holes );
        boolean p2Inhole = pointInAnyPolygon( p2, holes );
        if ( p1Inhole || p2Inhole )
            return false;

        // Search polygon that covers the whole segment
        ArrayList<Point[]> candidates = new ArrayList<Point[]>();
        for ( Point[] poly : polygons )
        {
            if ( pointInPolygon( p1, poly ) )
                candidates.add( poly );
        }
        if ( candidates.isEmpty() )
            return false; // p1 not inside any polygon
        // p1 is in one or more polygons, p2 must be inside at least one of them.
        for ( Iterator<Point[]> iterator = polygons.iterator(); iterator.hasNext(); )
        {
            Point[] poly = iterator.next();
            if ( !pointInPolygon( p2, poly ) )
                iterator.remove();
        }
        // Only a single candidate polygon is accepted. If p1 lies in several overlapping polygons,
        // the result is false.
        if ( candidates.size() == 1 )
        {
            // A segment that does not touch the boundary of the single candidate lies inside it.
            if ( segmentPolygonDistanceSqr( p1, p2, candidates.get( 0 ) ) > 0.0 )
                return true;
        }
        return false;
    }

    /**
     * Get the distance to the closest crossing point between the a ray and a set of line loops.
     * The distance test is done from the origin of ray, not the segment origin. Not very
     * performant, use for simple and small data sets only when check distance is done.
     * 
     * @param rayStart
     * @param rayDir
     * @param polygons
     * @param minDist return only intersections with distance larger than this value. Use this to
     *            ensure direction when your simple ray actually is a segment and must not intersect
     *            at its end or backwards.
     * @param endPointOut receives the nearest end point in given ray direction
     * @param polygonIntersections receives all intersections farther than minDist
     * @return true if intersection exists and endPoint was set.
     */
    public static boolean rayPolygonsIntersect( Point rayStart, Vector3d rayDir, Collection<Point[]> polygons, double minDist, Point endPointOut, List<Point> polygonIntersections )
    {
        double closest = Double.MAX_VALUE;
        Point intersection = new Point();
        for ( Point[] polygon : polygons )
        {
            // Each polygon is treated as closed, with the last vertex joined back to the first.
            for ( int i = 0; i < polygon.length; ++i )
            {
                Point p1 = polygon[i];
                Point p2 = polygon[( i + 1 ) % polygon.length];
                if ( raySegmentIntersect( rayStart, rayDir, p1, p2, intersection ) )
                {
                    double dist = intersection.distance( rayStart );
                    // minDist is strict, so a hit at exactly minDist is skipped. Every qualifying
                    // hit is appended to polygonIntersections, not only the closest, and the list
                    // is not cleared first. endPointOut changes only when a closer hit is found.
                    if ( dist > minDist )
                    {
                        polygonIntersections.add( new Point( intersection ) );
                        if ( dist < closest )
                        {
                            closest = dist;
                            endPointOut.set( intersection );
                        }
                    }
                }
            }
        }

        return closest < Double.MAX_VALUE;
    }

    private static boolean raySegmentIntersect( Point rayStart, Vector3d rayDir, Point p1, Point p2, Point intersection )
    {
        Point lineIntersection = new Point();
        Point rayP2 = new Point( rayStart );
        // rayDir only supplies a second point on the ray, so its length does not matter. A zero
        // vector makes lineLineIntersection report the lines as parallel, and no hit is found.
        rayP2.add( rayDir );
        if ( lineLineIntersection( rayStart, rayP2, p1, p2, lineIntersection ) )
        {
            Vector3d d1 = new Vector3d( lineIntersection );
            d1.sub( p1 );
            Vector3d d2 = new Vector3d( lineIntersection );
            d2.sub( p2 );
            // Vector from p1 to line intersection must be opposite to vector
            // p2-intersection, i.e. Dot product must be <= 0.
            Vector3d dirOnLine = new Vector3d( lineIntersection );
            dirOnLine.sub( rayStart );
            // d1·d2 ≤ 0 means the line hit lies between p1 and p2, end points included.
            // dirOnLine·rayDir > 0 keeps only hits strictly ahead of rayStart, so a hit exactly at
            // rayStart is rejected. Edges parallel to the ray were already rejected by
            // lineLineIntersection.
            if ( d1.dot( d2 ) <= 0.0 && dirOnLine.dot( rayDir ) > 0.0 )
            {
                intersection.set( lineIntersection );
                return true;
            }
        }
        return false;
    }

    /**
     * Delete duplicate points
     * 
     * @param points
     */
    public static void removeDuplicatePoints( ArrayList<Point> points )
    {
        for ( int i = 0; i < points.size(); ++i )
        {
            Point point = points.get( i );
            for ( Iterator<Point> iterator = points.iterator(); iterator.hasNext(); )
            {
                Point point2 = iterator.next();
                // 1e-06 is 0.001 squared, so points closer than EPSILON to point are removed. The
                // identity check keeps point itself. The list is changed in place.
                if ( point2 != point && point2.distanceSquared( point ) < 1e-06 )
                {
                    iterator.remove();
                }
            }
        }
    }
}
