/*
 * Plugin state-change event that carries a PresentationPluginStateEventTypes value. The value is
 * fixed at construction and readable through getType, so a handler can tell which kind of
 * presentation change occurred.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * Presentation plugin state change event.
 */

public class PresentationPluginStateChangedEvent extends PluginStateChangedEvent {
    private static final long serialVersionUID = 1L;

    private final PresentationPluginStateEventTypes type;

    public PresentationPluginStateChangedEvent(Object source, PresentationPlugin plugin, PresentationPluginStateEventTypes type) {
        super(source, plugin);
        this.type = type;
    }

    public PresentationPluginStateEventTypes getType() {
        return this.type;
    }

}
