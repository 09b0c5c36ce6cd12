package com.renlerex.saf.plugins.componentviewerplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.sai.pmi.IComponent;

/**
 * The state change event for plugin.
 */
public class ComponentViewerPluginStateChangedEvent extends PluginStateChangedEvent
{
    /**
     * The component selected when this object was constructed.
     */
    IComponent selectedComponent;

    /**
     * The new state.
     */
    ComponentViewerPluginStateEnumeration state;

    /**
     * Creates a new state change event. Calls the superclass.
     *
     * @param source
     *            The source of the event
     * @param plugin
     *            The component viewer plugin
     * @param component
     *            The selected component
     * @param state
     *            The state change type
     */
    public ComponentViewerPluginStateChangedEvent(Object source,
        ComponentViewerPlugin plugin, IComponent component, ComponentViewerPluginStateEnumeration state)
    {
        super(source, plugin);

        // Neither the component nor the state is checked for null; the getters return exactly what
        // was passed in.
        selectedComponent = component;
        this.state = state;
    }

    /**
     * Returns the currently selected Component.
     */
    public IComponent getSelectedComponent()
    {
        // May be null if the event was created without a selected component.
        return selectedComponent;
    }

    /**
     * Returns the state change
     */
    public ComponentViewerPluginStateEnumeration getStateChange()
    {
        return state;
    }
}
