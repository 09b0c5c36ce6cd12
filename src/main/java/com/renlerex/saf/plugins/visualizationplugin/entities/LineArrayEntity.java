package com.renlerex.saf.plugins.visualizationplugin.entities;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.TransformationMatrix;

import java.util.ArrayList;
import java.util.Collection;

import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Geometry: line array.
 * Attributes:
 * color             : a single color
 * lineThickness     : a single line thickness
 * patternType       : a single integer; solid, dash, dot, dashDot, userDefined
 * patternMask       : a single integer bit mask for PATTERN_USER_DEFINED
 * patternScaleFacor : a single integer scale
 *
 * Polygonal geometry is passed in as pairs of segment end points:
 *    {a, b, b, c, c, d, d, a}
 * Use the static {@link #polygonToLines(javax.vecmath.Point3d[], javax.vecmath.Point3d[][])}
 * method to create this kind of array from a polygonal representation with outer and inner loops.
 */
public class LineArrayEntity
    extends VisualizationEntity
{
    private static final long serialVersionUID = 8449562010581231221L;
    
    /**
     * Read as pairs of segment end points. The array is kept as passed in, and getPoints returns
     * that same array.
     */
    private final Point3d[] points;
    
    public static final int PATTERN_SOLID = 0;
    public static final int PATTERN_DASH = 1;
    public static final int PATTERN_DOT = 2;
    public static final int PATTERN_DASH_DOT = 3;
    public static final int PATTERN_USER_DEFINED = 4;

    private int patternType = PATTERN_SOLID;
    /**
     * 0xFFFF sets all 16 mask bits. The mask is meant for PATTERN_USER_DEFINED.
     */
    private int patternMask = 0xFFFF;
    private int patternScaleFactor = 1;
    
    public LineArrayEntity( Point3d[] points, Color3f color, float transparency, 
                            float lineThickness )
    {
        super( color, transparency, lineThickness );
        this.points = points;
    } 
    
    public LineArrayEntity( Collection points, Color3f color, float transparency, 
                            float lineThickness )
    {
        // The collection may hold only Point3d objects, or the typed toArray throws
        // ArrayStoreException.
        this( (Point3d[]) points.toArray( new Point3d[points.size()] ), color, 
            transparency, lineThickness );
    } 

    public LineArrayEntity( Point3d[] polygonPoints, Point3d[][] holesPoints, Color3f color, 
                            float transparency, float lineThickness )
    {
        this( polygonToLines( polygonPoints, holesPoints ), color, transparency, lineThickness );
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
        if ( points.length > 0 )
        {
            offset.set( points[0] );
        }
        return offset;
    }

    public int getPatternType()
    {
        return patternType;
    }

    /**
     * Makes line segments from a polygon with holes represented by point arrays.
     *
     * @param polygonPoints point array representing the polygon
     * @param holesPoints   array of point arrays representing holes in the polygon
     * @return              a Collection of segment end point pairs
     */
    public static Collection polygonToLines( Point3d[] polygonPoints, Point3d[][] holesPoints )
    {
        // Capacity covers two entries per outer edge; hole segments grow the list as needed.
        // polygonPoints must not be null here.
        ArrayList lines = new ArrayList( polygonPoints.length * 2 );
        polygonToSegments( polygonPoints, lines );
        polygonsToSegments( holesPoints, lines );
        return lines;
    }

    public static void polygonToSegments( Point3d[] polygon, Collection segmentPoints )
    {
        if( polygon != null )
        {
            for( int i = 0; i < polygon.length; i++ )
            {
                Point3d p1 = polygon[i];
                // The modulo closes the loop back to the first vertex. For example, {a, b, c}
                // gives a, b, b, c, c, a.
                Point3d p2 = polygon[( i + 1 ) % polygon.length];

                // This compares references, not coordinates. It only skips an edge whose two ends
                // are the same object, as with a one-point polygon.
                if( p1 != p2 ) // Extra safety check
                {
                    segmentPoints.add( p1 );
                    segmentPoints.add( p2 );
                }
            }
        }
    }

    public static void polygonsToSegments( Point3d[][] polygons, Collection segmentPoints )
    {
        if( polygons != null )
        {
            for( int i = 0; i < polygons.length; i++ )
            {
                polygonToSegments( polygons[i], segmentPoints );
            }
        }
    }

    public void setPatternType( int patternType )
    {
        this.patternType = patternType;
    }

    public int getPatternMask()
    {
        return patternMask;
    }

    public void setPatternMask( int patternMask )
    {
        this.patternMask = patternMask;
    }

    public int getPatternScaleFactor()
    {
        return patternScaleFactor;
    }

    public void setPatternScaleFactor( int patternScaleFactor )
    {
        this.patternScaleFactor = patternScaleFactor;
    }
    
    @Override
    public void getBounds( Point3d min, Point3d max )
    {
        GeomUtils.getBoundingBox( points, min, max );
        super.getBounds( min, max );
    }

    @Override
    public boolean getAxes( Vector3d xAxis, Vector3d yAxis, Vector3d zAxis )
    {
        Point3d[] points = getPoints();
        Vector3d normal = new Vector3d();
        // If no normal can be found, false is returned and the three axes are left untouched.
        if( GeomUtils.polygonNormal( points, true, normal ) )
        {
            // Reference axis is unit z, unless the polygon lies nearly
            // in the x-y plane; then unit y
            if( Math.abs( normal.z ) < 0.95 )
            {
                zAxis.set( 0.0, 0.0, 1.0 );
            }
            else
            {
                zAxis.set( 0.0, 1.0, 0.0 );
            }
            // x is perpendicular to the normal and the reference axis, y lies in the polygon's
            // plane, and z is rebuilt from x and y.
            xAxis.cross( normal, zAxis );
            yAxis.cross( normal, xAxis );
            zAxis.cross( xAxis, yAxis );
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public Point3d[] getBoundingRectangle()
    {
        Vector3d xAxis = new Vector3d();
        Vector3d yAxis = new Vector3d();
        Vector3d zAxis = new Vector3d();
        
        if(!getAxes( xAxis, yAxis, zAxis ) )
        {
            return null;
        }

        Point3d[] points = getPoints();
        Point3d[] planePoints = new Point3d[points.length];
        
        // The frame's origin is the first point. Its inverse maps the points into the plane so
        // that the rectangle can be found in 2D.
        TransformationMatrix trm = new TransformationMatrix();
        trm.setRotation( xAxis, yAxis, zAxis );
        trm.setTranslation( new Vector3d( points[0] ) );

        TransformationMatrix planeTrm = new TransformationMatrix( trm );
        planeTrm.invert();
        
        for( int i = 0; i < points.length; i++ )
        {
            planePoints[i] = new Point3d( points[i] );
            planeTrm.transform( planePoints[i] );
        }

        Point3d[] rect = { new Point3d(), new Point3d(), new Point3d(), new Point3d() };
        
        // rect[3] and rect[1] receive opposite corners; rect[0] and rect[2] fill in the other two,
        // so 0-1-2-3 walks the outline.
        GeomUtils2D.getBoundingRectangle( planePoints, rect[3], rect[1] );
        
        rect[0].set( rect[3].x, rect[1].y, 0 );
        rect[2].set( rect[1].x, rect[3].y, 0 );
        
        for( int i = 0; i < rect.length; i++ )
        {
            // Corners are put on the plane (z = 0) before they are mapped back to model space.
            rect[i].z = 0;
            trm.transform( rect[i] );
        }
        
        return rect;
    }

    @Override
    public VisualizationEntity copy( Transform3D transform )
    {
        // Copies are transformed so this entity's points are not changed. The pattern settings are
        // not carried over, so the copy starts as PATTERN_SOLID.
        Point3d[] pointsCopy = GeomUtils.deepCopy3d( getPoints() );
        for ( Point3d p: pointsCopy )
        {
            transform.transform( p );
        }
        LineArrayEntity copy = new LineArrayEntity( pointsCopy, getColor(), getTransparency(), getLineThickness() );
        copy.setUserData( getUserData() );
        return copy;
    }
}
