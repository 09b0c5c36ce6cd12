/*
 * Represents a snap target at a fixed 3D point, which can differ from the picked point held by the
 * base class. visualize draws three axis-aligned segments crossing at the snapping point, sized
 * from the camera's distance to the picked point. Equality depends only on the snapping point.
 */
package com.renlerex.saf.plugins.java3dplugin.dimensioning;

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
 * Snapping object representing a point in 3D.
 */
public final class SnappingPoint
    extends SnappingObject
{
    private static final String NAME = Java3dPlugin.getInstance().getString( "SnappingPoint.NAME" );

    private static final ImageIcon ICON =
        new ImageIcon( SnappingPoint.class.getResource(
            Java3dPlugin.getInstance().getString( "SnappingPoint.SMALL_ICON" ) ) );

    /**
     * Stored as the reference the caller passed in, not as a copy.
     */
    private final Point3d snappingPoint;

    /**
     * Constructor.
     * @param point The point location where the snap dimension object was created
     * @param normal The normal vector at the point
     * @param component Component to which the snapping object belongs
     * @param snappingPoint The snapping point
     */
    public SnappingPoint( Point3d point, Vector3d normal, SEntity component, Point3d snappingPoint )
    {
        super( point, normal, component );
        this.snappingPoint = snappingPoint;
    }

    @Override
    public Point3d getSnappingPoint()
    {
        return snappingPoint;
    }

    @Override
    public void visualize( VisualizationInterface v )
    {
        Point camPoint = new Point();
        Java3dPlugin.getInstance().getCamera().getPosition( camPoint );
        double distance = camPoint.distance( getPoint() );
        // Half-length of each arm is 1% of the camera distance to the picked point, at least 100:
        // 300 at a distance of 30000, and 100 at a distance of 2000.
        double size = Math.max( 0.01 * distance, 100 );
        Point3d p = snappingPoint;
        // Three pairs, one per coordinate axis, each forming a segment of length 2*size centred on
        // the snapping point.
        Point3d[] points =
            new Point3d[] { new Point3d( p.x + size, p.y, p.z ),
                new Point3d( p.x - size, p.y, p.z ),
                new Point3d( p.x, p.y + size, p.z ),
                new Point3d( p.x, p.y - size, p.z ),
                new Point3d( p.x, p.y, p.z + size ),
                new Point3d( p.x, p.y, p.z - size ) };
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
        // Shows the snapping point, not the picked point.
        return pointToString( snappingPoint );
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
        return SnappingType.Point;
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
        SnappingPoint other = (SnappingPoint)obj;
        // Points match when each coordinate differs by at most 0.1. For example, (0,0,0) and
        // (0.05,0.08,0) are equal, but (0,0,0) and (0.2,0,0) are not. The normal and component
        // play no part.
        return ( snappingPoint.epsilonEquals( other.snappingPoint, 0.1 ) );
    }
}
