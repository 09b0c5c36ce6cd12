/*
 * Type-safe enumeration of CAD event kinds: eleven static constants, each a distinct instance with
 * no fields. The class declares no equals, so two types match only when they are the same object,
 * and checks should compare against these constants with ==.
 */
package com.renlerex.saf.plugins.cadplugin;

/**
 * Immutable class to handle the type of a PluginStateChangedEvent.
 * Only the instances of this class with the predefined values can be used as types.
 */
public class CadPluginStateEventTypes {

    /**
     * Each constant differs from the others only by identity; the alignment of the initializers
     * carries no meaning.
     */
    public static final CadPluginStateEventTypes IMPORT_ENDED            = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes IMPORT_STARTED           = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes MODEL_OPENED              = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes MODEL_SAVED              = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes MODEL_CLOSED              = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes MODEL_NEW                = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes CAD_QUIT                = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes CAD_REGISTERED           = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes SUB_IMPORT_ENDED         = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes SUB_UPDATE_ENDED         = new CadPluginStateEventTypes();
    public static final CadPluginStateEventTypes UPDATE_ENDED             = new CadPluginStateEventTypes();
    
    /**
     * Being private, this constructor keeps code outside the class from creating further
     * instances.
     */
    private CadPluginStateEventTypes() {
        super();
    }
}
