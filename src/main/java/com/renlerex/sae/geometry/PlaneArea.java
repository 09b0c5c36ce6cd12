package com.renlerex.sae.geometry;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

/**
 * @param point The point of the plane area.
 * @param normal The normal vector of the plane area.
 */
public class PlaneArea implements Comparable<PlaneArea>
{
    private static final double PLANE_TOLERANCE = 1e-9;

    private final Point point;
    private final Vector3d normal;
    private final Point4d formula;

    private double area = 0;

    /**
     * The plane key is (n, -n·p), divided by n·p when that is non-zero, so flipping or rescaling
     * the normal gives the same key. Example: point (0,0,5) with normal (0,0,1) gives (0,0,1,-5),
     * scaled to (0,0,0.2,-1). Planes through the origin keep the unscaled (n, 0).
     */
    public PlaneArea( Point point, Vector3d normal )
    {
        this.point = point;
        this.normal = normal;

        double dot = point.x * normal.x + point.y * normal.y + point.z * normal.z;
        // Offsets this close to zero count as passing through the origin, which avoids dividing by
        // nearly zero.
        if ( Math.abs( dot ) < PLANE_TOLERANCE )
            dot = 0;

        formula = new Point4d( normal.x, normal.y, normal.z, -dot );
        if ( dot != 0 )
            formula.scale( 1. / dot );
    }

    public double getArea( )
    {
        return area;
    }

    public void setArea( double area )
    {
        this.area = area;
    }

    public Vector3d getNormal( )
    {
        return normal;
    }

    public Point getPoint( )
    {
        return point;
    }

    @Override
    public int hashCode( )
    {
        // Constant, since keys that are equal within the tolerance may differ in any digit.
        return 0;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;

        if ( obj == null )
            return false;

        if ( getClass( ) != obj.getClass( ) )
            return false;

        PlaneArea other = (PlaneArea)obj;
        if ( formula == null )
        {
            if ( other.formula != null )
                return false;
        }
        else if ( !formula.epsilonEquals( other.formula, PLANE_TOLERANCE ) )
            return false;

        return true;
    }

    /**
     * Orders by descending area so that sorting puts the largest plane first. A null argument
     * compares as equal.
     */
    @Override
    public int compareTo( PlaneArea other )
    {
        return other != null ? ( area == other.area ? 0 : (area > other.area ? -1 : 1 ) ) : 0;
    }

    /**
     * Find the possibly multiple planar areas defined by polygons and return them in an array.
     * This is filtered to return only upward-facing planar areas.
     *
     * @param entity SEntity.
     * @return The array of planar areas.
     */
    public static PlaneArea[] getPlaneAreas( SEntity entity )
    {
        return getPlaneAreas(entity, true);
    }

    /**
     * Find the possibly multiple planar areas defined by polygons and return them in an array.
     *
     * @param entity SEntity.
     * @param filterVertical Whether to only return upward-facing planes.
     * @return The array of planar areas.
     */
    public static PlaneArea[] getPlaneAreas( SEntity entity, boolean filterVertical )
    {
        TriangleIterator tIter = Java3dPlugin.getInstance( ).getSceneModel( ).getTriangleIterator( entity );

        if ( !tIter.hasNext( ) )
            return new PlaneArea [0];

        Vector3d edge1 = new Vector3d( );
        Vector3d edge2 = new Vector3d( );
        Vector3d norm = new Vector3d( );
        Point3d p1 = new Point3d( );
        Point3d p2 = new Point3d( );
        Point3d p3 = new Point3d( );

        ArrayList<PlaneArea> areas = new ArrayList<PlaneArea>( 31 );
        while ( tIter.hasNext( ) )
        {
            // Calculate the normal of the triangle.
            tIter.next( p1, p2, p3 );

            edge1.sub( p2, p1 );
            edge2.sub( p3, p1 );

            norm.cross( edge1, edge2 );

            // Ignore very small triangles.
            double squaredArea = norm.lengthSquared( );
            // The cross length is twice the triangle area, so only triangles larger than 50 square
            // units count.
            if ( squaredArea > 100 * 100 )
            {
                norm.normalize( );
                // Normals are turned to point up (z >= 0), so a plane's stored normal does not
                // depend on how its first triangle winds.
                if ( norm.z < 0 )
                    norm.negate( );

                // With filtering on, only normals with z above 1e-3 pass and vertical faces are
                // dropped.
                if ( filterVertical && !(norm.z > 1e-3) )
                    // Skip vertical planes.
                    continue;

                PlaneArea area = new PlaneArea(
                        new Point( p1 ),
                        new Vector3d( norm ) );

                // The first triangle found on a plane supplies its point and normal, and later
                // coplanar triangles only add area. Changing area after insertion is harmless
                // because equals uses only the key.
                int index = areas.indexOf( area );
                if ( index >= 0 )
                    area = areas.get( index );
                else
                    areas.add( area );

                // Half the cross length is the triangle area.
                area.area += Math.sqrt( squaredArea ) / 2;
            }
        }

        PlaneArea [] result = areas.toArray( new PlaneArea [areas.size( )] );
        Arrays.sort( result );
        return result;
    }
}
