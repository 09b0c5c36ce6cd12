/*
 * Holds an array of world-space points drawn as points, together with color, transparency and a
 * point size passed to the superclass. The first point is the local origin returned by getOffset.
 * getBounds lets GeomUtils fill the box and then passes it to the superclass.
 */
package com.renlerex.saf.plugins.visualizationplugin.entities;

import com.renlerex.sae.geometry.GeomUtils;

import java.util.Collection;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Geometry: solid point array.
 * Attributes:
 * color : a single color
 * pointSize : a single point size
 */
public class PointArrayEntity
    extends VisualizationEntity
{
    private static final long serialVersionUID = 5126726799215520169L;
    
    private final Point3d[] points;
    
    public PointArrayEntity( Collection points, Color3f color, float transparency, 
                             float lineThickness )
    {
        // Any element that is not a Point3d makes toArray throw ArrayStoreException; the
        // lineThickness argument becomes the point size.
        this( (Point3d[]) points.toArray( new Point3d[points.size()] ), color, 
            transparency, lineThickness );
    } 
    
    public PointArrayEntity( Point3d[] points, Color3f color, float transparency, 
                             float pointSize )
    {
        super( color, transparency, pointSize );
        // The array reference is kept, not copied, so outside changes to it show up here.
        this.points = points;
    } 

    public Point3d[] getPoints()
    {
        return points;
    }
    
    /**
     * @return array of points in local coordinates
     */
    public Point3d[] getLocalPoints()
    {
        return deepCopy( points );
    }
    
    @Override
    protected Vector3d getOffset()
    {
        Vector3d offset = new Vector3d();
        // An empty point array yields a zero offset instead of an index error.
        if ( points.length > 0 )
        {
            offset.set( points[0] );
        }
        return offset;
    }
    
    @Override
    public void getBounds( Point3d min, Point3d max )
    {
        GeomUtils.getBoundingBox( points, min, max );
        super.getBounds( min, max );
    }
}
