package com.renlerex.saf.plugins.java3dplugin.dimensioning;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Snapping object representing an edge in 3D.
 */
public final class SnappingEdge
    extends SnappingObject
{
    /**
     * Display name and icon come from the plugin's string resources and are loaded once, when the
     * class initializes.
     */
    private static final String NAME = Java3dPlugin.getInstance().getString( "SnappingEdge.NAME" );

    private static final ImageIcon ICON =
        new ImageIcon( SnappingEdge.class.getResource(
            Java3dPlugin.getInstance().getString( "SnappingEdge.SMALL_ICON" ) ) );
    /**
     * Endpoints are kept by reference, not copied, so later changes the caller makes to these
     * points show up here.
     */
    private final Point3d edgePoint1;
    private final Point3d edgePoint2;
    private final Point3d snappingPoint;

    /**
     * Constructor.
     * @param point The point location where the snap dimension object was created
     * @param normal The normal vector at the point
     * @param component Component to which the snapping object belongs
     * @param edgePoint1 First point of the edge
     * @param edgePoint2 Second point of the edge
     */
    public SnappingEdge( Point3d point, Vector3d normal, SEntity component, Point3d edgePoint1,
        Point3d edgePoint2 )
    {
        super( point, normal, component );
        this.edgePoint1 = edgePoint1;
        this.edgePoint2 = edgePoint2;

        snappingPoint = new Point3d();
        // Only the output argument is used; the squared distance the call returns is discarded.
        // The snapping point is computed once here and does not follow later changes to the
        // endpoints.
        GeomUtils.pointSegmentDistanceSqr( point, edgePoint1, edgePoint2, snappingPoint );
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
        Point3d[] points = new Point3d[] { edgePoint1, edgePoint2 };
        LineArrayEntity line =
            new LineArrayEntity( points, getVisualizationColor(), TRANSPARENCY, THICKNESS );
        line.setUserData( getVisualizationKey() );
        line.setUseClipping( false );
        // Clipping and depth testing are off so the edge is drawn even where model geometry is in
        // front of it.
        line.setNoZBufferTest( true );
        v.visualize( line );
    }

    @Override
    public String getDescription()
    {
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
        SnappingEdge other = (SnappingEdge)obj;

        // Edges match in either direction. Each coordinate may differ by up to 0.1, so
        // (0,0,0)-(1000,0,0) equals (1000,0.05,0)-(0,0,0). The normal, component and snapping
        // point are not compared.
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

    @Override
    public int hashCode()
    {
        // Equality allows a tolerance in either direction, so no coordinate-based hash can be
        // consistent with it; all edges share one hash value.
        return SnappingEdge.class.hashCode();
    }
}
