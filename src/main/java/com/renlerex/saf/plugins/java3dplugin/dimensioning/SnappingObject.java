/*
 * Base for the objects the dimensioning code can snap to. It keeps the picked point, its normal
 * and the owning component, plus a locking type and the key and colour used for drawing.
 * Subclasses decide the snapping point, name, icon, description and type. Each subclass's
 * visualize builds a line entity from getVisualizationColor, TRANSPARENCY and THICKNESS and tags
 * it with getVisualizationKey.
 */
package com.renlerex.saf.plugins.java3dplugin.dimensioning;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;

import java.awt.Color;

import javax.swing.Icon;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public abstract class SnappingObject
    implements Visualizable
{
    protected static final float TRANSPARENCY = 0;

    protected static final float THICKNESS = 3;
    private final SEntity component;

    private final Vector3d normal;

    private final Point3d point;

    /**
     * Stays null until setLockingType is called.
     */
    private SnappingType lockingType = null;

    /**
     * Subclasses attach this string as user data on each line entity they draw, so it labels what
     * was drawn for this object.
     */
    private String visualizationKey = "SnappingObject";

    private final Color3f visualizationColor = new Color3f( Color.RED );

    public SnappingObject( Point3d point, Vector3d normal, SEntity component )
    {
        this.point = point;
        this.normal = normal;
        this.component = component;
    }

    public SEntity getComponent()
    {
        return component;
    }

    public Vector3d getNormal()
    {
        return normal;
    }

    public Point3d getPoint()
    {
        return point;
    }

    public abstract Point3d getSnappingPoint();

    public SnappingType getLockingType()
    {
        return lockingType;
    }

    public void setLockingType( SnappingType lockingType )
    {
        this.lockingType = lockingType;
    }

    public void setVisualizationKey( String visualizationKey )
    {
        this.visualizationKey = visualizationKey;
    }

    public String getVisualizationKey()
    {
        return visualizationKey;
    }

    /**
     * Copies the components into the existing instance instead of replacing it, so a Color3f
     * returned earlier by getVisualizationColor sees the new colour.
     */
    public void setVisualizationColor( Color3f color )
    {
        visualizationColor.set( color );
    }

    public Color3f getVisualizationColor()
    {
        return visualizationColor;
    }

    public abstract Icon getIcon();

    public abstract String getName();

    @Override
    public String toString()
    {
        return getName();
    }

    public abstract String getDescription();

    /**
     * Formats each coordinate with the length format in force at call time, so the text follows
     * the current unit settings.
     */
    public static String pointToString( Point3d p )
    {
        StringBuilder b = new StringBuilder( "(" );
        LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
        b.append( format.format( p.x ) ).append( ", " );
        b.append( format.format( p.y ) ).append( ", " );
        b.append( format.format( p.z ) ).append( ")" );

        return b.toString();
    }

    public abstract SnappingType getDimensionType();
}
