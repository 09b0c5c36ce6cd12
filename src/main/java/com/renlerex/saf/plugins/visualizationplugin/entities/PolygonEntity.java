package com.renlerex.saf.plugins.visualizationplugin.entities;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.Image;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Three-dimensional planar polygon geometry.
 * Attributes: a single color, transparency level; a snapshot defining optional fill-in graphics and
 * transform for texture coordinates.
 * A polygon may have holes.
 */
public class PolygonEntity
    extends VisualizationEntity
{
    private static final long serialVersionUID = 1241747969514379081L;

    /**
     * profiles[i] is an outer loop. holeLists[i], if present, holds that loop's holes as point
     * arrays.
     */
    private final Point3d[][] profiles;
    
    /**
     * May be null when there are no holes, so readers must check for null.
     */
    private final ArrayList[] holeLists;
    
    private final Snapshot snapshot;
    
    private final TransformationMatrix textureCoordinateTransform;
    
    /**
     * @param profiles An array of polygon profiles.
     * @param holeLists Profile-wise ArrayList of holes.
     */
    public PolygonEntity( Point3d[][] profiles, ArrayList[] holeLists, Color3f color, 
                          float transparency, float lineThickness, Snapshot snapshot, 
                          TransformationMatrix textureCoordinateTransform )
    {
        super( color, transparency, lineThickness );
        this.profiles = profiles;
        this.holeLists = holeLists;
        this.snapshot = snapshot;
        this.textureCoordinateTransform = textureCoordinateTransform;
    } 
    
    /**
     * A special case of the main constructor that allows to use plain Java arrays.
     * @param profile A polygon profile.
     * @param holes An array of point arrays representing holes.
     */
    public PolygonEntity( Point3d[] profile, Point3d[][] holes, Color3f color, 
                          float transparency, float lineThickness, Snapshot snapshot, 
                          TransformationMatrix textureCoordinateTransform )
    {
        super( color, transparency, lineThickness );
        this.profiles = new Point3d[][] { profile };
        // No holes, whether null or empty, is stored as a null holeLists rather than an empty
        // list.
        if( holes == null || holes.length == 0 )
        {
            this.holeLists = null;
        }
        else
        {
            ArrayList list = new ArrayList( holes.length );
            for( int i = 0; i < holes.length; i++ )
            {
                list.add( holes[i] );
            }
            this.holeLists = new ArrayList[] { list };
        }
        this.snapshot = snapshot;
        this.textureCoordinateTransform = textureCoordinateTransform;
    }
    
    /**
     * Creates a polygon entity without snapshot and texture coordinate transform.
     */
    public PolygonEntity( Point3d[][] profiles, ArrayList[] holeLists, Color3f color,
                          float transparency, float lineThickness )
    {
        this( profiles, holeLists, color, transparency, lineThickness, null, null );
    }
    
    /**
     * Creates a polygon entity from a AWT Area object. 
     */
    public PolygonEntity( Area area, Color3f color, float transparency, float lineThickness )
    {
        super( color, transparency, lineThickness );
        
        ArrayList allProfiles = new ArrayList();
        ArrayList allHoles = new ArrayList();
        
        LayoutPlugin.areaToPolygons( area, allProfiles, allHoles );
        ArrayList profileList = new ArrayList();
        ArrayList holeLists = new ArrayList();
        Iterator iter = allProfiles.iterator();
        while ( iter.hasNext() )
        {
            Point[] profile = (Point[]) iter.next();
            ArrayList currentHoles = new ArrayList();
            Area outerArea = LayoutPlugin.polygonToArea( profile );
            
            // With a single profile, every hole belongs to it, so the containment test is skipped.
            if ( allProfiles.size() == 1 )
            {
                currentHoles = allHoles;
            }
            else
            {
                // Assign to this profile the holes that lie completely inside it
                ListIterator iterator = allHoles.listIterator();
                while ( iterator.hasNext() )
                {
                    Point[] hole = (Point[]) iterator.next();
                    Area holeArea = LayoutPlugin.polygonToArea( hole );
                    // Nothing is left after the subtraction only if the hole lies entirely inside
                    // this profile.
                    holeArea.subtract( outerArea );
                    if ( holeArea.isEmpty() )
                    {
                        currentHoles.add( hole );
                        // A hole that has been assigned is removed, so it goes to the first
                        // profile that contains it and to no other. Holes inside no profile are
                        // dropped.
                        iterator.remove();
                    }
                }
                
            }
            profileList .add( profile );
            holeLists.add( currentHoles );
        }
        
        this.profiles = (Point3d[][]) profileList.toArray( new Point3d[profileList.size()][] );
        this.holeLists = 
            (ArrayList[]) holeLists.toArray( new ArrayList[holeLists.size()] );
        this.snapshot = null;
        this.textureCoordinateTransform = null;
    }
    
    /**
     * Transforms the points in place, holes included, so every holder of these arrays sees the
     * change.
     */
    public void transform( TransformationMatrix transform )
    {
        for( int i = 0; i < profiles.length; i++ )
        {
            for( int j = 0; j < profiles[i].length; j++ )
            {
                transform.transform( profiles[i][j] );
            }
        }
        if( holeLists != null && holeLists.length > 0 )
        {
            for( int i = 0; i < holeLists.length; i++ )
            {
                for( int j = 0; j < holeLists[i].size(); j++ )
                {
                    Point3d[] hole = (Point3d[]) holeLists[i].get( j );
                    for( int k = 0; k < hole.length; k++ )
                    {
                        transform.transform( hole[k] );
                    }
                }
            }
        }
    }
    
    public Point3d[][] getProfiles()
    {
        return profiles;
    }
    
    public ArrayList[] getHoleLists()
    {
        return holeLists;
    }
    
    @Override
    protected Vector3d getOffset()
    {
        Vector3d offset = new Vector3d();
        // The offset is the first point of the first profile. Empty profiles give a zero offset.
        if ( profiles.length > 0 && profiles[0].length > 0 )
        {
            offset.set( profiles[0][0] );
        }
        return offset;
    }
    
    /**
     * @return profiles in local coordinates
     */
    public Point3d[][] getLocalProfiles()
    {
        return deepCopy( profiles );
    }
    
    /**
     * @return holeLists in local coordinates
     */
    public ArrayList[] getLocalHoleLists()
    {
        if( holeLists != null && holeLists.length > 0 )
        {
            // Holes are shifted by the same offset as the profiles so both stay aligned in local
            // coordinates.
            Vector3d offset = getOffset();
            ArrayList[] copy = new ArrayList[holeLists.length];
            for( int i = 0; i < copy.length; i++ )
            {
                ArrayList holeList = holeLists[i];
                ArrayList copyList = new ArrayList( holeList.size() );
                for( int j = 0; j < holeList.size(); j++ )
                {
                    Point3d[] hole = (Point3d[]) holeList.get( j );
                    copyList.add( deepCopy( hole, offset ) );
                }
                copy[i] = copyList;
            }
            return copy;
        }
        // A null or empty holeLists is returned as is, not copied.
        return holeLists;
    } 

    public Snapshot getSnapshot()
    {
        return snapshot;
    }
    
    public TransformationMatrix getTextureCoordinateTransform()
    {
        return textureCoordinateTransform;
    }
    
    @Override
    public void getBounds( Point3d min, Point3d max )
    {         
        // Only the profiles set the bounds, and holes are not read. With no profiles, min stays
        // above max.
        min.set( Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE );
        max.set( -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE );
        
        for ( int i = 0; i < profiles.length; i++ )
        {
            GeomUtils.addToBoundingBox( profiles[i] , min, max );
        }
        super.getBounds( min, max );
    } 

    @Override
    public boolean getAxes( Vector3d xAxis, Vector3d yAxis, Vector3d zAxis )
    {
        Point3d[][] profiles = getProfiles();
        
        if ( profiles.length > 0 )
        {
            Point3d[] profile = profiles[0];
            Vector3d normal = new Vector3d();
            if( GeomUtils.polygonNormal( profile, true, normal ) )
            {
                // z points opposite the polygon normal.
                zAxis.set( normal );
                zAxis.negate();
                
                // y runs along the first edge, so the profile needs at least two points. A
                // zero-length first edge returns false.
                yAxis.sub( profile[1], profile[0] );
                if ( yAxis.lengthSquared() > 0 )
                {
                    yAxis.normalize();
                    xAxis.cross( yAxis, zAxis );
                    return true;
                }
            }
        }
        return false;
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

        
        Point3d[][] profiles = getProfiles();
        // Only the first profile is measured; other profiles and holes are ignored.
        Point3d[] points = profiles[0];
        Point3d[] planePoints = new Point3d[points.length];
        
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
        GeomUtils2D.getBoundingRectangle( planePoints, rect[3], rect[1]  );
        
        rect[0].set( rect[3].x, rect[1].y, 0 );
        rect[2].set( rect[1].x, rect[3].y, 0 );
        
        for( int i = 0; i < rect.length; i++ )
        {
            rect[i].z = 0;
            trm.transform( rect[i] );
        }
        
        return rect;
    }

    @Override
    public VisualizationEntity copy( Transform3D transform )
    {
        // The copy shares the same Snapshot object and texture coordinate transform.
        Point3d[][] profCopy = GeomUtils.deepCopy3d( getProfiles() );
        for ( int i = 0; i < profCopy.length; i++ )
        {
            for ( int j = 0; j < profCopy[i].length; j++ )
            {
                transform.transform( profCopy[i][j] );
            }
        }
        ArrayList[] holeCopy = null;
        if( holeLists != null )
        {
            holeCopy = new ArrayList[holeLists.length];
            for( int i = 0; i < holeLists.length; i++ )
            {
                holeCopy[i] = new ArrayList( holeLists[i].size() );
                for( int j = 0; j < holeLists[i].size(); j++ )
                {
                    Point3d[] holeCp = GeomUtils.deepCopy3d( (Point3d[]) holeLists[i].get( j ) );
                    for( int k = 0; k < holeCp.length; k++ )
                    {
                        transform.transform( holeCp[k] );
                    }
                    holeCopy[i].add( holeCp );
                }
            }
        }
        PolygonEntity copy = new PolygonEntity( profCopy, holeCopy, getColor(), getTransparency(),
                                                getLineThickness(), getSnapshot(),
                                                getTextureCoordinateTransform() );
        copy.setUserData( getUserData() );
        return copy;
    }
    
    /**
     * Creates a PolygonEntity drawing an image. The orientation is defined by a
     * location point, the up vector, and the left vector.
     * @param im         The java.awt.image.BufferedImage to put into the model.
     * @param location   A point at the center of the image.
     * @param up         The up direction of the image; does not need to be a unit vector.
     * @param left       The left direction of the image; does not need to be a unit vector.
     * @param height     The height of the rectangle displaying the image in the model.
     * @return           A PolygonEntity. The image may have been downscaled
     *                   to obtain suitable texture sizes.
     */
    
    public static PolygonEntity createImageEntity( BufferedImage im,
            Tuple3d location,
            Tuple3d up,
            Tuple3d left,
            double height )
    {

        int pw = im.getWidth();
        int ph = im.getHeight();
        // Aspect is height over width. For example, 2048x1024 gives 0.5.
        double aspect = ( (double) ph ) / pw;
        
        // Limit the longer side to 1024 pixels
        if( pw >= ph && pw > 1024 )
        {
            // Unglamorous downscaling
            pw = 1024;
            // For example, 2048x1024 becomes 1024x512. Square images are handled by this branch.
            ph = (int) ( aspect * pw );
        }
        else if( pw < ph && ph > 1024  )
        {
            // Unglamorous downscaling
            ph = 1024;
            pw = (int) ( ph / aspect );
        }
        // Draw the scaled image into a BufferedImage of the original type, where possible,
        // for the Snapshot
        Image scaledInstance = im.getScaledInstance( pw, ph, Image.SCALE_SMOOTH );

        // TYPE_CUSTOM, which BufferedImage's constructor rejects, is replaced by TYPE_INT_ARGB.
        BufferedImage scaled = new BufferedImage( pw, ph,
            im.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : im.getType() );
        scaled.getGraphics().drawImage( scaledInstance, 0, 0, null );
        Snapshot snapshot = new Snapshot( scaled );

        // Make a rectangle
        Point3d[] profile = 
            new Point3d[] { 
                new Point3d( location ), new Point3d( location ), 
                new Point3d( location ), new Point3d( location ) 
        };
        
        // Half height and half width. For example, height 2 and aspect 0.5 give h = 1 and w = 2.
        double h = height / 2.0;
        double w = h / aspect;

        // Up
        profile[0].scaleAdd( -h, up, profile[0] );
        profile[1].scaleAdd(  h, up, profile[1] );
        profile[2].scaleAdd(  h, up, profile[2] );
        profile[3].scaleAdd( -h, up, profile[3] );

        // Left
        profile[0].scaleAdd( -w, left, profile[0] );
        profile[1].scaleAdd( -w, left, profile[1] );
        profile[2].scaleAdd(  w, left, profile[2] );
        profile[3].scaleAdd(  w, left, profile[3] );

        // Create an entity
        return new PolygonEntity( profile, (Point3d[][]) null, 
                                  new Color3f( 0.0f, 0.0f, 0.0f ), 0, 1.0f, snapshot, null );
    } 
}
