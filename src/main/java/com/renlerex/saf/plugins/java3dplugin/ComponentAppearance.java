/*
 * Java3D Appearance that also records the color, transparency and emission it was built with, so
 * that two instances can be compared and hashed by those three values. A separate mapping counter
 * can be raised by callers; it takes no part in equality or hashing.
 */
package com.renlerex.saf.plugins.java3dplugin;

import javax.media.j3d.Appearance;
import javax.vecmath.Color3f;

/**
 * An extension of the Appearance object, that also stores the
 * parameters of the appearance in fields used for equality checks.
 */
public class ComponentAppearance extends Appearance
{
    private static final Color3f WHITE = new Color3f( 1, 1, 1 );
    /**
     * Stored as the reference passed in, so equals and hashCode follow whatever values this
     * Color3f holds at the time they are called.
     */
    private final Color3f color;
    private final float transparency, emission;
   
    /**
     * Starts at zero and is changed only by incrementMappingCount; equals and hashCode ignore it.
     */
    private int mappingCount = 0;
       
    public ComponentAppearance()
    {
        // With no arguments the appearance is opaque white with no emission.
        color = WHITE;
        transparency = 0.0f;
        emission = 0.0f;
    }
    
    public ComponentAppearance( Color3f color, float transparency, float emission )
    {
        this.color = color;
        this.transparency = transparency;
        this.emission = emission;
    }
    
    public Color3f getColor()
    {
        return color;
    }
    
    public float getEmission()
    {
        return emission;
    }
    
    public float getTransparency()
    {
        return transparency;
    }
    
    public int getMappingCount()
    {
        return mappingCount;
    }
    
    public void incrementMappingCount()
    {
        ++mappingCount;
    }
    
    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        
        if ( !( obj instanceof ComponentAppearance ) )
        {
            return false;
        }
        
        ComponentAppearance other = (ComponentAppearance) obj;
        // Floats are compared with ==, so 0.0f and -0.0f count as equal. The mapping count is left
        // out, so appearances with different counts still match.
        if ( color.equals( other.color ) && emission == other.emission && transparency == other.transparency )
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Adding 0.0f turns -0.0f into 0.0f, so values equal under == hash alike.
        int result = color.hashCode();
        result = 31 * result + Float.hashCode( emission + 0.0f );
        result = 31 * result + Float.hashCode( transparency + 0.0f );
        return result;
    }
}
