package com.renlerex.saf.core;

/**
 * Event that is sent when the plugin busy state changes. Subclasses should not mainly describe a
 * change in the data, but in the changing of GUI.<br>
 */
public class PluginBusyStateChangedEvent
    extends PluginStateChangedEvent
{
    /**
     * description and exception stay null unless the longer constructors supply them.
     */
    private boolean isBusy = false;
    private String description = null;
    private Exception exception = null;

    /**
     * Creates an instance of this PluginBusyStateChangedEvent.
     * 
     * @param source Source of the event.
     * @param plugin Plug-in starting or stopping the busy operation.
     * @param isBusy Value telling, whether the busy-mode is entered or ended.
     */
    public PluginBusyStateChangedEvent(Object source, PlugInInterface plugin, boolean isBusy)
    {
        super(source, plugin);
        // true marks entering busy mode, false marks leaving it.
        this.isBusy = isBusy;
    }

    /**
     * Creates an instance of this PluginBusyStateChangedEvent.
     * 
     * @param source Source of the event.
     * @param plugin Plug-in starting or stopping the busy operation.
     * @param isBusy Value telling, whether the busy-mode is entered or ended.
     * @param description Describes the current busy operation.
     */
    public PluginBusyStateChangedEvent(Object source, PlugInInterface plugin, boolean isBusy,
        String description)
    {
        super(source, plugin);
        this.isBusy = isBusy;
        this.description = description;
    }

    /**
     * Creates an instance of this PluginBusyStateChangedEvent.
     * 
     * @param source Source of the event.
     * @param plugin Plug-in starting or stopping the busy operation.
     * @param isBusy Value telling, whether the busy-mode is entered or ended.
     * @param description Describes the current busy operation.
     * @param e Exception occurred while ending the in case busy-mode ended due to a failure.
     */
    public PluginBusyStateChangedEvent(Object source, PlugInInterface plugin, boolean isBusy,
        String description, Exception e)
    {
        super(source, plugin);
        this.isBusy = isBusy;
        this.description = description;
        this.exception = e;
    }

    /**
     * Returns the value fot the plugin busy state.
     * 
     * @return The value fot the plugin busy state.
     */
    public boolean isBusy()
    {
        return isBusy;
    }

    /**
     * Returns the description of the busy operation.
     * 
     * @return The description of the busy operation.
     */
    public String getDescription()
    {
        // Null when built with the two shorter constructors.
        return description;
    }

    /**
     * Returns the exception occurred while ending the busy operation, in case where the operation
     * failed.
     * 
     * @return The exception occurred while ending the busy operation, or null, if the busy-mode
     * wasn't ended due to a failure or the operation just started.
     */
    public Exception getException()
    {
        // Set only by the five-argument constructor. Null for the others, and may be null there
        // too.
        return exception;
    }
}
