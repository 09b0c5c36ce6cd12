package com.renlerex.saf.plugins.roleplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * RolePluginStateChangedEvent is sent when something changes in the plugin.<br>
 * The changes can be :
 * <ul>
 * <li> a role is opened
 * <li> a role is modified
 * <li> a role is about to be closed
 * <li> the current role is changed
 * </ul>
 */
public class RolePluginStateChangedEvent
    extends PluginStateChangedEvent<RolePlugin>
{
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kinds of change carried by the event; RolePlugin itself only sends CurrentRoleChanged.
     */
    public static enum Type
    {
        RoleOpened,

        RoleModified,

        RoleAboutToBeClosed,

        CurrentRoleChanged
    }

    private final Type type;

    /**
     * The source is free-form; for CurrentRoleChanged it is the new Role.
     */
    public RolePluginStateChangedEvent(Object source, RolePlugin plugin, Type type)
    {
        super(source, plugin);
        this.type = type;
    }

    public Type getType()
    {
        return type;
    }
}
