/*
 * Event reporting that the Java3dPlugin finished geometry or dimensioning work, told apart by
 * Type; its plugin is always Java3dPlugin.getInstance().
 */
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

public final class Java3dPluginStateChangedEvent extends PluginStateChangedEvent<Java3dPlugin>
{
    public static enum Type {
        GeometryDone,
        DimensionDone
    };
    
    private final static long serialVersionUID = 1L;
    
    private final Type type;

    public Java3dPluginStateChangedEvent(Object source, Type type)
    {
        super(source, Java3dPlugin.getInstance());
        this.type = type;
    }

    public Type getType()
    {
        return this.type;
    }
}
