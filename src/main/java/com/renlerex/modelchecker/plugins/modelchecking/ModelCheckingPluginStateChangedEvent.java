/*
 * Event sent by the model-checking plugin that carries one of the
 * ModelCheckingPluginStateEventTypes constants and derives its busy flag from that type.
 */
package com.renlerex.modelchecker.plugins.modelchecking;

import com.renlerex.saf.core.PluginBusyStateChangedEvent;

public class ModelCheckingPluginStateChangedEvent extends PluginBusyStateChangedEvent {
    private ModelCheckingPluginStateEventTypes type = null;

    public ModelCheckingPluginStateChangedEvent(Object source,
                                                ModelCheckingPlugin plugin,
                                                ModelCheckingPluginStateEventTypes type) {
        // Busy is true only for IFC_IMPORT_STARTED; IFC_IMPORT_ENDED or a null type gives false.
        super(source, plugin, type == ModelCheckingPluginStateEventTypes.IFC_IMPORT_STARTED);
        this.type = type;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public ModelCheckingPluginStateEventTypes getType() {
        return type;
    }
}
