package com.renlerex.saf.core;

import java.util.EventObject;

/**
 * Event that is processed from one plug-in to other plug-ins and applications. Subclasses should
 * not mainly describe a change in the data, but in the changing of GUI.<br>
 */
public class PluginStateChangedEvent<T extends PlugInInterface>
    extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Typed by the class parameter. The busy event subclass extends the raw type.
     */
    private T plugin;

    /**
     * True if operation is to be canceled, false otherwise.
     */
    private boolean isCanceled = false;

    /**
     * Creates an instance of this PluginStateChangedEvent.
     * 
     * @param source Source of the event.
     * @param plugin A reference to the plug-in that fires this event.
     */
    public PluginStateChangedEvent(Object source, T plugin)
    {
        super(source);

        this.plugin = plugin;
    }

    /**
     * Returns the reference to the plug-in.
     * 
     * @return The reference to the plug-in.
     */
    public T getPlugin()
    {
        return plugin;
    }

    /**
     * Cancels the operation
     */
    public void cancel()
    {
        // One-way: nothing in this class clears the flag again.
        isCanceled = true;
    }

    /**
     * Indicates whether the operation is cancelled
     * 
     * @return True if cancelled, false otherwise
     */
    public boolean isCanceled()
    {
        return isCanceled;
    }
}
