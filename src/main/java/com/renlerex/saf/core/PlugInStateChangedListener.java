package com.renlerex.saf.core;

import java.util.EventListener;

/**
 * Interface that listeners must implement in order to be notified of plug-in state changes
 */
public interface PlugInStateChangedListener extends EventListener
{
    /**
     * Notification that the plug-in state has changed.
     * 
     * @param evt The plug-in state change event.
     */
    public void plugInChanged(PluginStateChangedEvent evt);
}
