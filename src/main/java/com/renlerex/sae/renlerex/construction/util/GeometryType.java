package com.renlerex.sae.renlerex.construction.util;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A class that models geometric abstractions. It contains the concept that every solid body has
 * shortest and longest dimensions corresponding to the main direction any element has. It
 * calculates the base dimensions of any element and based on relative ratios and cutoff values
 * classifies the element as linear (like a beam) or planar (like a slab).
 */
public class GeometryType {  
    /**
     * Cosine of 70°, about 0.342. A |dot| below this means the directions are more than 70° apart
     * and count as perpendicular.
     */
    private static final double PERPENDICUALAR_ANGLE = Math.cos( Math.toRadians( 70 ) );
    /**
     * Cosine of 20°, about 0.940. A |dot| above this means the directions are within 20° and count
     * as parallel.
     */
    private static final double PARALLEL_ANGLE = Math.cos( Math.toRadians( 20 ) );
    /**
     * LOWER, UPPER, VEC_A and VEC_B are static and shared by every instance, so each constructor
     * call overwrites them before reading.
     */
    private static final Point3d LOWER = new Point3d();
    private static final Point3d UPPER = new Point3d();
    private static final Vector3d VEC_A = new Vector3d();
    private static final Vector3d VEC_B = new Vector3d();
    /**
     * Planar when the candidate dimension, doubled, is still below both others: 0.2 with 5 and 4
     * gives 0.4, so planar.
     */
    private static final int PLANE_FACTOR = 2;
    /**
     * Linear when the candidate dimension, halved, still exceeds both others: 6 with 0.3 and 0.4
     * gives 3, so linear.
     */
    private static final int LINE_FACTOR = 2;

    public static enum Type {
        PLANAR,
        LINEAR,
        UNDEFINED;
    }

    private final Type type;
    private final Vector3d dir = new Vector3d();
    private final com.renlerex.sae.geometry.Point[] mabb;
    private final double[] dimensions;

    /**
     * Constructs a GeometryType.
     */
    public GeometryType( SEntity entity ) {
        Point[] fp = LayoutPlugin.getFootprint( entity );
        // Corners 0-1 and 1-2 are taken as the two adjacent sides of the rectangle, so at least
        // three ordered corners are needed.
        mabb = GeomUtils.minimumAreaBoundingBox2d( fp );
        ModelSearchTreePlugin.getInstance().getBounds( entity, LOWER, UPPER );
        VEC_A.sub( mabb[ 1 ], mabb[ 0 ] );
        VEC_B.sub( mabb[ 2 ], mabb[ 1 ] );
        double a = VEC_A.length();
        double b = VEC_B.length();
        // a and b are footprint sides, while c is the vertical extent from the 3D bounds.
        double c = UPPER.z - LOWER.z;
        // The first match wins, with planar tested before linear and a before b before c. For
        // planar, dir is the thin side (the plane normal); for linear it is the long axis. A block
        // of 1, 1, 1 matches nothing and becomes UNDEFINED.
        if( isPlanar( a, b, c ) ) {
            type = Type.PLANAR;
            dir.set( VEC_A );
        }
        else if( isPlanar( b, a, c ) ) {
            type = Type.PLANAR;
            dir.set( VEC_B );
        }
        else if( isPlanar( c, a, b ) ) {
            type = Type.PLANAR;
            dir.set( 0, 0, 1 );
        }
        else if( isLinear( a, b, c ) ) {
            type = Type.LINEAR;
            dir.set( VEC_A );
        }
        else if( isLinear( b, a, c ) ) {
            type = Type.LINEAR;
            dir.set( VEC_B );
        }
        else if( isLinear( c, a, b ) ) {
            type = Type.LINEAR;
            dir.set( 0, 0, 1 );
        }
        else {
            type = Type.UNDEFINED;
            dir.set( 0, 0, 1 );
        }
        // Unit length, so the dot products in isParallel and isPerpendicular are cosines of the
        // angle.
        dir.normalize();
        dimensions = new double[] {a, b, c};
        // Sorted ascending, independent of which side decided the type.
        Arrays.sort( dimensions );
    }

    /**
     * Returns the minimum area bounding rectangle that was originally used to determine the
     * type.
     */
    public com.renlerex.sae.geometry.Point[] getMinimumAreaBoundingRectangle() {
        // The array held by this instance is returned, so caller changes affect it.
        return mabb;
    }

    /**
     * Returns the direction that this elements main dimension is based on.
     */
    public Vector3d getDirection() {
        // The vector held by this instance is returned, so caller changes affect it.
        return dir;
    }

    /**
     * Returns true if this is determined to be a planar element.
     */
    public boolean isPlanar() {
        return type == Type.PLANAR;
    }

    /**
     * Returns true if this is determined to be a linear element.
     */
    public boolean isLinear() {
        return type == Type.LINEAR;
    }

    /**
     * Returns true if this is determined to be undefined.
     */
    public boolean isUndefined() {
        return type == Type.UNDEFINED;
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns the shortest dimension of the elements bounding box.
     */
    public double getShortestDim() {
        return dimensions[ 0 ];
    }

    /**
     * Returns the median dimension of the elements bounding box.
     */
    public double getMedianDim() {
        return dimensions[ 1 ];
    }

    /**
     * Returns the longest dimension of the elements bounding box.
     */
    public double getLongestDim() {
        return dimensions[ 2 ];
    }

    /**
     * Determine if t is parallel with this
     */
    public boolean isParallel( GeometryType t ) {
        // For mixed types the tests swap: a line lies parallel to a plane when its axis is
        // perpendicular to the plane's normal.
        if( type == Type.UNDEFINED || t.type == Type.UNDEFINED ) {
            return false;
        }
        else if( type == t.type ) {
            return Math.abs( dir.dot( t.dir ) ) > PARALLEL_ANGLE;
        }
        else {
            return Math.abs( dir.dot( t.dir ) ) < PERPENDICUALAR_ANGLE;
        }
    }

    /**
     * Determine if t is perpendicular with this
     */
    public boolean isPerpendicular( GeometryType t ) {
        if( type == Type.UNDEFINED || t.type == Type.UNDEFINED ) {
            return false;
        }
        else if( type == t.type ) {
            return Math.abs( dir.dot( t.dir ) ) < PERPENDICUALAR_ANGLE;
        }
        else {
            return Math.abs( dir.dot( t.dir ) ) > PARALLEL_ANGLE;
        }
    }

    /**
     * a is the candidate side and b, c are the other two. The comparison is strict, so ties fail.
     */
    private static boolean isLinear( double a, double b, double c ) {
        a /= LINE_FACTOR;
        return a > b && a > c;
    }

    private static boolean isPlanar( double a, double b, double c ) {
        a *= PLANE_FACTOR;
        return a < b && a < c;
    }
}
