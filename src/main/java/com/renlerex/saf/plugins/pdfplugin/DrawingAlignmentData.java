package com.renlerex.saf.plugins.pdfplugin;

import com.renlerex.sae.renlerex.SEntity;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Vector3d;

/**
 * A drawing alignment data class.
 */
public final class DrawingAlignmentData
{
    /**
     * Allowed values for visualization. The default is SELECTION.
     */
    public static final String NEVER = "Never";
    public static final String SELECTION = "Selection";
    public static final String FOOTPRINT = "Footprint";

    /**
     * An alpha of 0 makes the default background fully transparent.
     */
    private Color background = new Color( 1.0f, 1.0f, 1.0f, 0.0f ); // transparent by default
    private Rectangle2D.Double cropRectangle = new Rectangle2D.Double( 0, 0, 1, 1 );
    private final SEntity drawingEntity;
    private boolean modified = false;
    private double rotation = 0.0;
    private double scale = 100.0;
    private double tilt = 0.0;
    private Vector3d translation = new Vector3d( 0.0, 0.0, 0.0 );
    private String visualization = SELECTION;

    /**
     * Constructor of an instance without a mapped SEntity.
     */
    public DrawingAlignmentData()
    {
        this.drawingEntity = null;
    }

    /**
     * Constructor of an instance.
     * 
     * @param drawingEntity
     */
    public DrawingAlignmentData( SEntity drawingEntity )
    {
        this.drawingEntity = drawingEntity;
    }

    /**
     * Constructor of an instance based on the given one.
     * 
     * @param other
     */
    public DrawingAlignmentData( DrawingAlignmentData other )
    {
        // crop rectangle and translation are copied, so edits to them do not leak between
        // instances. background is shared, since Color is immutable. drawingEntity is shared, so
        // the copy equals the original.
        Rectangle2D.Double r = other.cropRectangle;
        this.background = other.background;
        this.cropRectangle = new Rectangle2D.Double(r.x, r.y, r.width, r.height);
        this.drawingEntity = other.drawingEntity;
        this.modified = other.modified;
        this.rotation = other.rotation;
        this.scale = other.scale;
        this.tilt = other.tilt;
        this.translation = new Vector3d( other.translation );
        this.visualization = other.visualization;
    }

    /**
     * Getter for the background.
     * 
     * @return Color
     */
    public Color getBackground()
    {
        return background;
    }

    public void setBackground( Color background )
    {
        this.background = background;
    }

    /**
     * Getter for the crop rectangle.
     * 
     * @return Rectangle2D.Double
     */
    public Rectangle2D.Double getCropRectangle()
    {
        // Returns the live rectangle. Changing it changes this instance and anything copied from
        // it by reference.
        return cropRectangle;
    }

    public void setCropRectangle( Rectangle2D.Double cropRectangle )
    {
        this.cropRectangle = cropRectangle;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified( boolean modified )
    {
        this.modified = modified;
    }

    /**
     * Getter for the rotation.
     * 
     * @return double
     */
    public double getRotation()
    {
        return rotation;
    }

    /**
     * Setter of the rotation.
     * 
     * @param rotation
     */
    public void setRotation( double rotation )
    {
        this.rotation = rotation;
    }

    /**
     * Getter of the scale.
     * 
     * @return double
     */
    public double getScale()
    {
        return scale;
    }

    /**
     * Setter of the scale.
     * 
     * @param scale
     */
    public void setScale( double scale )
    {
        this.scale = scale;
    }

    /**
     * Getter of the tilt.
     * 
     * @return double
     */
    public double getTilt()
    {
        return tilt;
    }

    /**
     * Setter of the tilt.
     * 
     * @param tilt
     */
    public void setTilt( double tilt )
    {
        this.tilt = tilt;
    }

    /**
     * Getter of the translation
     * 
     * @return Vector3d
     */
    public Vector3d getTranslation()
    {
        // Returns the live vector. setTranslation likewise stores the caller's vector without
        // copying it.
        return translation;
    }

    /**
     * Setter of the translation.
     * 
     * @param translation
     */
    public void setTranslation( Vector3d translation )
    {
        this.translation = translation;
    }

    /**
     * Getter of the visualisation.
     * 
     * @return String
     */
    public String getVisualization()
    {
        return visualization;
    }

    /**
     * Setter of the visualisation.
     * 
     * @param visualization
     */
    public void setVisualization( String visualization )
    {
        this.visualization = visualization;
    }

    /**
     * Returns the mapped drawing entity (if any).
     * 
     * @return {@link SEntity} or <code>null</code>
     */
    public SEntity getDrawingEntity()
    {
        return drawingEntity;
    }

    /**
     * Returns the normal of the drawing.
     * 
     * @return {@link Vector3d}
     */
    public Vector3d getNormal()
    {
        // Angles are in radians. The vector (-sin t·sin r, sin t·cos r, cos t) is already unit
        // length, so normalize only corrects rounding. For example, tilt 0 gives (0,0,1), while
        // tilt π/2 with rotation 0 gives (0,1,0).
        double tilt = Math.sin( getTilt() );

        Vector3d normal = new Vector3d(
            -tilt * Math.sin( getRotation() ),
            tilt * Math.cos( getRotation() ),
            Math.cos( getTilt() ) );
        normal.normalize();

        return normal;
    }

    /**
     * Returns true if the given object maps the same drawing entity as this object.
     * 
     * @param obj
     * @return true if both map the same drawing entity
     */
    @Override
    public boolean equals( Object obj )
    {
        if ( obj instanceof DrawingAlignmentData )
        {
            DrawingAlignmentData other = (DrawingAlignmentData)obj;
            // Equality is the identity of the drawing entity. Two instances with no entity are
            // equal to each other.
            return other.drawingEntity == this.drawingEntity;
        }
        return false;
    }

    /**
     * Returns a hash code based on the identity of the mapped drawing entity.
     * 
     * @return int
     */
    @Override
    public int hashCode()
    {
        return System.identityHashCode( drawingEntity );
    }

}
