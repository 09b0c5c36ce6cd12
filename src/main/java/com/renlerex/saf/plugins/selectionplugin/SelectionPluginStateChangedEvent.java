/*
 * Event carrying a SelectionPluginStateEventTypes value, so listeners can tell which kind of
 * selection change happened. The source is either the plug-in or the selection set involved.
 */
package com.renlerex.saf.plugins.selectionplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * Required event for sending information on Selection Plugin state.
 *
 */
public class SelectionPluginStateChangedEvent extends PluginStateChangedEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Listeners compare this by reference against the constants in SelectionPluginStateEventTypes.
     */
    private final SelectionPluginStateEventTypes type;

    public SelectionPluginStateChangedEvent(Object source, SelectionPlugin plugin,
        SelectionPluginStateEventTypes type) {
        super(source, plugin);

        this.type = type;
    }

    public SelectionPluginStateEventTypes getType() {
        return type;
    }
}
