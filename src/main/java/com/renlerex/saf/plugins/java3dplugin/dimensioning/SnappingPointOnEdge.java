/*
 * Represents a point locked onto an edge. It is built from a SnappingEdge, taking over that edge's
 * picked point, normal, component, end points and snapping point. It reports the same name, icon,
 * description and Edge type as an edge. It draws an axis cross at the snapping point together with
 * the edge itself, and equality compares only the end points, in either order.
 */
package com.renlerex.saf.plugins.java3dplugin.dimensioning;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Point3d;

/**
 * Snapping object for point that is on a given edge located in 3D.
 */
public final class SnappingPointOnEdge
    extends SnappingObject
{
    private static final String NAME = Java3dPlugin.getInstance().getString( "SnappingEdge.NAME" );

    private static final ImageIcon ICON =
        new ImageIcon( SnappingPointOnEdge.class.getResource(
            Java3dPlugin.getInstance().getString( "SnappingEdge.SMALL_ICON" ) ) );
    private final Point3d edgePoint1;
    private final Point3d edgePoint2;
    private final Point3d snappingPoint;

    /**
     * Constructor.
     * @param edge The edge on which the point is locked
     */
    public SnappingPointOnEdge( SnappingEdge edge )
    {
        // The edge's end points and snapping point are taken as the same instances, not copies, so
        // this object and the edge share them.
        super( edge.getPoint(), edge.getNormal(), edge.getComponent() );
        this.edgePoint1 = edge.getEdgePoint1();
        this.edgePoint2 = edge.getEdgePoint2();
        this.snappingPoint = edge.getSnappingPoint();
        // The shared snappingPoint is passed as the output of the segment projection, as
        // SnappingEdge's constructor does. The projection of the picked point onto the edge is
        // thus computed again into the instance the edge also returns.
        GeomUtils.pointSegmentDistanceSqr( edge.getPoint(), edgePoint1, edgePoint2, snappingPoint );
    }

    public Point3d getEdgePoint1()
    {
        return edgePoint1;
    }

    public Point3d getEdgePoint2()
    {
        return edgePoint2;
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
        // Same sizing rule as SnappingPoint: 1% of the camera distance to the picked point, with a
        // minimum of 100.
        double size = Math.max( 0.01 * distance, 100 );
        Point3d p = snappingPoint;
        // Pairs form segments: three axis-aligned arms of length 2*size through the snapping
        // point, then the edge from edgePoint1 to edgePoint2 as a fourth segment.
        Point3d[] points =
            new Point3d[] { new Point3d( p.x + size, p.y, p.z ),
                new Point3d( p.x - size, p.y, p.z ),
                new Point3d( p.x, p.y + size, p.z ),
                new Point3d( p.x, p.y - size, p.z ),
                new Point3d( p.x, p.y, p.z + size ),
                new Point3d( p.x, p.y, p.z - size ), edgePoint1, edgePoint2 };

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
        // Describes the edge it is locked to, not the locked point.
        return pointToString( edgePoint1 ) + " <-> " + pointToString( edgePoint2 );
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
        return SnappingType.Edge;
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
        SnappingPointOnEdge other = (SnappingPointOnEdge)obj;

        // End points match within 0.1 per coordinate in either order, so an edge A→B equals B→A.
        // The snapping point does not take part.
        if ( edgePoint1.epsilonEquals( other.edgePoint1, 0.1 )
            && edgePoint2.epsilonEquals( other.edgePoint2, 0.1 ) )
        {
            return true;
        } else if ( edgePoint2.epsilonEquals( other.edgePoint1, 0.1 )
            && edgePoint1.epsilonEquals( other.edgePoint2, 0.1 ) )
        {
            return true;
        }
        return false;
    }
}
