package com.renlerex.constraints.construction.allowedbeamintersectionsrule;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Oriented box of an entity. dims.x is the length along x, dims.y the thickness along y, and
 * dims.z the height along z.
 */
class Axis
{
    private final SEntity entity;

    private final TransformationMatrix transform = new TransformationMatrix();

    /**
     * Computed on the first call only. Later changes made through getTransform are not reflected.
     */
    private TransformationMatrix inverse = null;
    
    private final Vector3d dims = new Vector3d();

    private final Point origin = new Point();

    /**
     * Both derived points are cached on first use and are not recomputed if origin, dims or zAxis
     * change afterwards.
     */
    private Point originCenter = null;
    
    private Point originTop = null;
    
    private final Vector3d xAxis = new Vector3d();

    private final Vector3d yAxis = new Vector3d();

    private final Vector3d zAxis = new Vector3d();
    
    SEntity getEntity()
    {
        return entity;
    }

    TransformationMatrix getTransform()
    {
        return transform;
    }
    
    TransformationMatrix getInverse()
    {
        if( inverse == null )
        {
            inverse = new TransformationMatrix();
            inverse.invert(transform);
        }
        return inverse;
    }
    
    double getLength()
    {
        return dims.x;
    }
    
    double getThickness()
    {
        return dims.y;
    }
    
    double getHeight()
    {
        return dims.z;
    }
    
    Vector3d getDims()
    {
        return dims;
    }
    
    Point getOrigin()
    {
        return origin;
    }

    Point getOriginCenter()
    {
        if( originCenter == null )
        {
            originCenter = new Point();
            // For example, origin z 3.0, height 0.6 and z pointing up give 3.3.
            originCenter.scaleAdd( 0.5 * dims.z, zAxis, origin );
        }
        return originCenter;
    }
    
    Point getOriginTop()
    {
        if( originTop == null )
        {
            originTop= new Point();
            originTop.scaleAdd( dims.z, zAxis, origin );
        }
        return originTop;
    }
    
    Vector3d getX()
    {
        return xAxis;
    }

    Vector3d getY()
    {
        return yAxis;
    }

    Vector3d getZ()
    {
        return zAxis;
    }

    Axis( SEntity sEntity )
    {
        this.entity = sEntity;
    }

    /**
     * The box spans from origin to origin plus thickness times Y. The face at origin faces -Y and
     * the opposite face faces +Y.
     */
    Vector3d createFaceNormal( boolean opposite )
    {
        Vector3d result = new Vector3d( getY() );
        if( !opposite )
            result.negate();
        return result;
    }

    Vector3d createFaceOrigin( boolean opposite )
    {
        Vector3d result = new Vector3d( getOrigin() );
        // The opposite face lies one thickness along Y.
        if( opposite )
            result.scaleAdd( getThickness(), getY(), getOrigin() );
        return result;
    }

    /**
     * Points come back expressed in the given frame. The transform is applied to each copy.
     */
    private static ArrayList< Point > getPoints( SEntity entity, Transform3D transform )
    {
        PointIterator iter = Java3dPlugin.getInstance().getSceneModel().getPointIterator( entity );
        ArrayList< Point > result = new ArrayList< Point >( iter.size() );
        while( iter.hasNext() )
        {
            Point p = new Point();
            iter.next( p );
            transform.transform( p );
            result.add( p );
        }
        return result;
    }

    static Axis createAxis( SEntity entity )
    {
        Axis info = new Axis( entity );
        if( createAxis(
            info.entity,
            info.origin,
            info.xAxis,
            info.yAxis,
            info.zAxis,
            info.dims,
            info.transform) )
        {
            return info;
        }
        return null;
    }

    /**
     * Output arguments passed as null are replaced by locals, so their results are discarded. size
     * and coordsys are optional.
     */
    static boolean createAxis(
        SEntity entity,
        Point3d origin,
        Vector3d xAxis,
        Vector3d yAxis,
        Vector3d zAxis,
        Vector3d size,
        TransformationMatrix coordsys )
    {
        if( origin == null )
            origin = new Point3d();
        if( xAxis == null )
            xAxis = new Vector3d();
        if( yAxis == null )
            yAxis = new Vector3d();
        if( zAxis == null )
            zAxis = new Vector3d();
        
        Point[] fp = LayoutPlugin.getFootprint( entity );
        ArrayList< Point > fpPoints = new ArrayList< Point >( Arrays.asList( fp ) );

        // Derive the horizontal axes from the footprint's minimum area
        // bounding box. Fails when there are not enough points.
        if( !getAxis2D( fpPoints, origin, xAxis, yAxis, null ) )
        {
            return false;
        }

        // Calculate 3D bounding box for the z-axis and center
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        Java3dPlugin.getInstance().getSceneModel().getBounds(entity, lower, upper);

        // Project the geometry onto the vertical face along the x-axis
        yAxis.negate();
        TransformationMatrix faceTransform = new TransformationMatrix();
        faceTransform.setTranslation( new Vector3d( origin.x, origin.y, lower.z ) );
        faceTransform.setRotation( xAxis, new Vector3d( 0, 0, 1 ), yAxis );
        TransformationMatrix faceInvert = new TransformationMatrix( faceTransform );
        faceInvert.invert();
        // In face coordinates, x runs along the length, y is vertical and z runs across the
        // thickness.
        ArrayList< Point > points = getPoints( entity, faceInvert );
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for( Point p : points )
        {
            minZ = Math.min( p.z, minZ );
            maxZ = Math.max( p.z, maxZ );
            // Flattening lets getAxis2D work in the face plane. The z range becomes the thickness.
            p.z = 0;
        }

        // Calculate 3D bounding box for element
        Vector3d size2d = new Vector3d();
        // getAxis2D puts x on the longer edge, so for a face taller than it is long the axes are
        // swapped back below to keep x horizontal and z vertical.
        if( !getAxis2D( points, origin, xAxis, zAxis, size2d ) )
        {
            return false;
        }
        if( Math.abs( xAxis.y ) > Math.abs( xAxis.x ) )
        {
            final Vector3d tmp = new Vector3d( xAxis );
            xAxis.set( zAxis );
            zAxis.set( tmp );
            // Flip one axis and move the origin so the frame stays right-handed with z up.
            if( zAxis.y < 0 )
            {
                origin.scaleAdd( size2d.x, zAxis, origin );
                zAxis.negate();
            }
            else
            {
                origin.scaleAdd( size2d.y, xAxis, origin );
                xAxis.negate();
            }
            size2d.set( size2d.y, size2d.x, 0 );
        }
        // Places the origin on the near face in the thickness direction.
        origin.z = minZ;
        if( size != null )
        {
            size.set(size2d.x, Math.abs(maxZ - minZ), size2d.y);
        }

        // Transform3D applies translation only to points. Axes are rotated only.
        faceTransform.transform( origin );
        faceTransform.transform( xAxis );
        faceTransform.transform( zAxis );
        if( coordsys != null )
        {
            coordsys.setTranslation( new Vector3d( origin ) );
            // yAxis is still the negated footprint axis, which is the face frame's z direction.
            coordsys.setRotation( xAxis, yAxis, zAxis );
        }

        return true;
    }
    
    /**
     * Computes the minimum area bounding box of the given points in the
     * xy-plane and derives a right-handed axis system from it, with the x axis
     * along the longer edge. Returns false if there are fewer than four points
     * or the box is degenerate.
     */
    static boolean getAxis2D( List< Point > points, Tuple3d origin, Vector3d xAxis, Vector3d yAxis, Vector3d size )
    {       
        if( points == null || points.size() < 4 )
            return false;
        if( xAxis == null )
            xAxis = new Vector3d();
        if( yAxis == null )
            yAxis = new Vector3d();
        if( size == null )
            size = new Vector3d();
        
        final Point[] mabb = GeomUtils.minimumAreaBoundingBox2d( points );
        // Take the box corner with the minimum y as the origin.
        // x- and y-axes are directed along the box edges meeting at that corner.
        int originIndex = 0;        
        // On ties, the corner with the lower index wins.
        for (int i = 1; i < 4; i++)
            if (mabb[i].y < mabb[originIndex].y)
                originIndex = i;
        // Assumes the corners are in cyclic order. For originIndex 0, x goes toward corner 1 and y
        // toward corner 3. The +4 keeps the modulus non-negative.
        final int xIndex = (originIndex + 1) % 4;           
        final int yIndex = (4 + originIndex - 1) % 4;
        
        xAxis.sub(mabb[xIndex], mabb[originIndex]);
        yAxis.sub(mabb[yIndex], mabb[originIndex]);        
        
        // Keep the axes in the xy-plane.
        yAxis.z = 0;
        xAxis.z = 0;
        
        final double lenX = xAxis.length();
        final double lenY = yAxis.length();
        
        // Degenerated box; one of its axes is of zero length...
        if (lenX == 0 || lenY == 0)
            return false;
        
        // Make unit vectors...
        xAxis.scale(1 / lenX);
        yAxis.scale(1 / lenY);
        
        // ...ensure that x-axis is the longer one
        if (lenX < lenY)
        {
            final Vector3d tmp = new Vector3d(xAxis);
            xAxis.set(yAxis);
            yAxis.set(tmp);
            // finally, set sizes of the box's edges along the axes...
            size.set(lenY, lenX, 0);  
        } 
        else
            // set sizes of the box's edges along the axes...
            size.set(lenX, lenY, 0);  
      
        final Vector3d tmp = new Vector3d();
        tmp.cross(xAxis, yAxis);
        // Both axes lie in the xy-plane, so only the z component is non-zero.
        final boolean isLeftHandSys = tmp.z < 0;
        
        // Make the coordinate system right-handed.
        // If it is left-handed, flip the x-axis direction and move the
        // origin to the opposite end of the box.
        if (isLeftHandSys) {
            if (origin != null)
                origin.scaleAdd(size.x, xAxis, mabb[originIndex]);
            xAxis.negate();
        }
        else if (origin != null) {
            origin.set(mabb[originIndex]);        
        }
        
        
        return true;
    }
}
