package com.renlerex.saf.core;

import javax.swing.JPanel;

/**
 * Abstract base class for plugin's settings panels, which can be appended to the application's main
 * settings configurator panel.
 */
public abstract class PluginSettingsPanel
    extends JPanel
{
    /**
     * Serial UID for serializing this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Implements the actions needed to take for committing the change in settings configurator.
     * 
     * @return true if succeeded, false otherwise.
     */
    public abstract boolean commit();

    /**
     * Called, as the application's main configurator panel is cancelled. If cancel is handled by
     * simply not committing the changes, nothing needs to be implemented here. Otherwise,
     * implementation should provide the needed actions for such a cancel event.
     */
    public void cancel()
    {
    }

    /**
     * Called, as application's main configurator panel needs a reset. In case there are values
     * registered to undo-manager, a very simply implementation of this method might be:
     * 
     * <pre>
     * this.undoManager.discardAllEdits()
     * </pre>
     * <p>
     * The default realization does nothing. It should be overriden by the plugin, where needed.
     */
    public void reset()
    {
    }
}
