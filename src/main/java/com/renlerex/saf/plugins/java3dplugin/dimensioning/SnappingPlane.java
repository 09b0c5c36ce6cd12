/*
 * Represents a snap target plane given by a point and a normal; the snapping point is the plane
 * point itself. visualize draws a segment along the normal and a square in the plane, scaled from
 * the camera distance. Equality compares the normals first and then the point positions, each
 * within a tolerance.
 */
package com.renlerex.saf.plugins.java3dplugin.dimensioning;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Snapping object representing a plane in 3D.
 */
public final class SnappingPlane
    extends SnappingObject
{
    private static final String NAME = Java3dPlugin.getInstance().getString( "SnappingPlane.NAME" );

    private static final ImageIcon ICON =
        new ImageIcon( SnappingPlane.class.getResource(
            Java3dPlugin.getInstance().getString( "SnappingPlane.SMALL_ICON" ) ) );

    /**
     * Constructor.
     * @param point A point in the plane
     * @param normal Normal vector of the plane
     * @param component Component to which the snapping object belongs
     */
    public SnappingPlane( Point3d point, Vector3d normal, SEntity component )
    {
        super( point, normal, component );
    }

    @Override
    public Point3d getSnappingPoint()
    {
        return getPoint();
    }

    @Override
    public void visualize( VisualizationInterface v )
    {
        Point camPoint = new Point();
        Java3dPlugin.getInstance().getCamera().getPosition( camPoint );
        double distance = camPoint.distance( getPoint() );
        // Marker size is 1% of the camera distance but at least 100, e.g. 200 at a distance of
        // 20000 and 100 at a distance of 5000.
        double size = Math.max( 0.01 * distance, 100 );

        Vector3d axis1 = new Vector3d();
        Vector3d axis2 = new Vector3d();

        // Crossing with a reference axis gives a vector perpendicular to the normal. The X axis is
        // avoided when the normal lies close to it (|x| ≥ 0.9), because the cross product would
        // then be too short to normalize reliably.
        if ( Math.abs( getNormal().x ) < 0.9 ) {
            axis1.cross( getNormal(), new Vector3d( 1.0, 0.0, 0.0 ) );
        } else {
            axis1.cross( getNormal(), new Vector3d( 0.0, 1.0, 0.0 ) );
        }
        axis1.normalize();
        // Perpendicular to both axis1 and the normal, so the two axes span the plane.
        axis2.cross( axis1, getNormal() );
        axis1.scale( size );
        axis2.scale( size );

        Point3d r1 = new Point3d( getPoint() );
        Point3d r2 = new Point3d( getPoint() );
        Point3d r3 = new Point3d( getPoint() );
        Point3d r4 = new Point3d( getPoint() );

        // Corners at ±axis1 ±axis2 around the point give a square of side 2*size in the plane.
        r1.add( axis1 );
        r1.add( axis2 );
        r2.add( axis1 );
        r2.sub( axis2 );
        r3.sub( axis1 );
        r3.sub( axis2 );
        r4.sub( axis1 );
        r4.add( axis2 );

        Point3d p1 = new Point3d();
        p1.scaleAdd( size, getNormal(), getPoint() );

        Point3d p2 = new Point3d();
        p2.scaleAdd( -size, getNormal(), getPoint() );

        // Points are read in pairs as segments: p1–p2 crosses the plane along the normal, and the
        // other four pairs are the square's sides.
        Point3d[] points = new Point3d[] { p1, p2, r1, r2, r2, r3, r3, r4, r4, r1 };

        LineArrayEntity line =
            new LineArrayEntity( points, getVisualizationColor(), TRANSPARENCY, THICKNESS );
        line.setUserData( getVisualizationKey() );
        line.setUseClipping( false );
        line.setNoZBufferTest( true );
        v.visualize( line );
    }

    @Override
    public String getDescription()
    {
        Vector3d n = getNormal();
        // Rounds to three decimals for display, e.g. 0.70710678 gives floor(707.607)/1000 = 0.707.
        String x = Double.toString( Math.floor( n.x * 1000 + 0.5 ) / 1000 );
        String y = Double.toString( Math.floor( n.y * 1000 + 0.5 ) / 1000 );
        String z = Double.toString( Math.floor( n.z * 1000 + 0.5 ) / 1000 );
        return pointToString( getPoint() ) + " -> (" + x + ", " + y + ", " + z + ")";
    }

    @Override
    public Icon getIcon()
    {
        return ICON;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public SnappingType getDimensionType()
    {
        return SnappingType.Plane;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        SnappingPlane other = (SnappingPlane)obj;
        // Normals must agree within 0.001 per component. A plane facing the other way, such as
        // (0,0,1) against (0,0,-1), is therefore unequal even when it coincides with this one.
        if ( !getNormal().epsilonEquals( other.getNormal(), 0.001 ) ) {
            return false;
        }
        if ( Math.abs( GeomUtils.dot( getNormal(), getPoint(), other.getPoint() ) ) > 0.1 ) {
            return false;
        }
        return true;
    }
}
