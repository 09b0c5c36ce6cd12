/*
 * Typesafe set of constants naming the kinds of selection change. Each constant is a distinct
 * instance, and listeners tell them apart by reference (==), as ClearSelectionAction.update does.
 * The protected constructor keeps ordinary callers from creating new values.
 */
package com.renlerex.saf.plugins.selectionplugin;

/**
 * Event types for communicating changes in Selection Plugins state.
 *
 */
public class SelectionPluginStateEventTypes {

    /**
     * Fired by clearSelection; ClearSelectionAction disables itself on this type.
     */
    public static final SelectionPluginStateEventTypes SELECTION_CLEARED =
        new SelectionPluginStateEventTypes();

    public static final SelectionPluginStateEventTypes COMPONENTS_ADDED =
        new SelectionPluginStateEventTypes();

    public static final SelectionPluginStateEventTypes COMPONENTS_REMOVED =
        new SelectionPluginStateEventTypes();

    public static final SelectionPluginStateEventTypes SELECTION_SET_ADDED =
        new SelectionPluginStateEventTypes();

    public static final SelectionPluginStateEventTypes SELECTION_SET_REMOVED =
        new SelectionPluginStateEventTypes();

    public static final SelectionPluginStateEventTypes SELECTION_SET_RENAMED =
        new SelectionPluginStateEventTypes();

    public static final SelectionPluginStateEventTypes SELECTION_SET_MODIFIED =
        new SelectionPluginStateEventTypes();

    /**
     * Fired by setActiveSelectionSet whenever the active set reference changes, including to null.
     */
    public static final SelectionPluginStateEventTypes ACTIVE_SET_CHANGED =
        new SelectionPluginStateEventTypes();

    /**
     * Protected constructor, only used internally.
     */
    protected SelectionPluginStateEventTypes() {
    }
}
