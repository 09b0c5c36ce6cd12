/*
 * Fixed set of event-type constants for the model-checking plugin. equals is not overridden, so
 * equals and == both compare instance identity.
 */
package com.renlerex.modelchecker.plugins.modelchecking;

public class ModelCheckingPluginStateEventTypes {
    public static final ModelCheckingPluginStateEventTypes IFC_IMPORT_STARTED = new ModelCheckingPluginStateEventTypes();
    public static final ModelCheckingPluginStateEventTypes IFC_IMPORT_ENDED = new ModelCheckingPluginStateEventTypes();

    /**
     * The private constructor keeps the two constants above as the only instances.
     */
    private ModelCheckingPluginStateEventTypes() {}
}
