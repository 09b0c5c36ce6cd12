package com.renlerex.saf.plugins.componentviewerplugin;

/**
 * Enumeration holding the states of the component viewer.
 */
public class ComponentViewerPluginStateEnumeration
{
    /**
     * Compared by identity, and this is the only state defined.
     */
    public static final ComponentViewerPluginStateEnumeration SELECTED_COMPONENT_CHANGED =
        new ComponentViewerPluginStateEnumeration();
}
