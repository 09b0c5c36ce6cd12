package com.renlerex.saf.core;

import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.core.ui.ViewLayout;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Interface that plug-ins must implement in order to interact with the application.
 */
public interface PlugInInterface
{
    /**
     * Fires a state changed event to all the listeners of the plug-in.
     * 
     * @param evt The state change event that describes the change.
     */
    public void firePlugInStateChangedEvent(PluginStateChangedEvent evt);

    /**
     * Adds a listener that is notified of the plug-in state change.
     * 
     * @param listener The new listener to be added.
     */
    public void addPlugInStateChangedListener(PlugInStateChangedListener listener);

    /**
     * @return All the settings panels of the plug-in. These panels are used in the Settings
     * Configurator.
     */
    public PluginSettingsPanel[] getSettingsPanels();

    /**
     * @return True if the plug-in has settings panels, false otherwise.
     */
    public boolean hasSettingsPanels();

    /**
     * @return All the ShowSettingsActions of this plug-in. The actions are used to select specific
     * tents of the plug-in in the Settings Configurator.
     */
    public ShowSettingsAction[] getShowSettingsActions();

    /**
     * Called when the application is about to exit, or the plug-in is about to be unloaded. The
     * plug-in should release any locked resources and clean up. The plug-in should fire a
     * {@link PluginStateChangedEvent} to notify the listeners.
     * <p>
     * <b>Note:</b> Implementations of this method should be made with caution, as its execution is
     * assumed to be fast, as it might cause freezing of the application.
     * 
     * @throws PlugInExitException If you don't like to exit, you can throw this exception.
     */
    public void exit()
        throws PlugInExitException;

    /**
     * Returns true if the plug-in is ready to exit and false if the plug-in is busy and not ready
     * to exit. The method is called by the PluginManager after the plug-in exit() method is called
     * when the application is about to exit.
     * 
     * @return True if the plug-in is ready to exit, false if not.
     */
    public boolean isReadyToExit();

    /**
     * @return True if the plugin is busy and ready to exit, false if not ready to exit.
     */
    public boolean isBusy();

    /**
     * Updates the plug-in. This method is called after the user choice change, or when the update
     * button is pressed in the plug-ins dialog.
     * 
     * @param event Plug-in update event
     */
    public void update(PluginStateChangedEvent event);

    /**
     * Returns all application specific resources of the plug-in. This method is called after all the
     * views of the plug-in have been loaded. After this, the application will ask localized
     * versions of the resources by using the currently selected locale.
     * 
     * @return Plug-in resources
     * @see java.util.ResourceBundle
     * @see com.renlerex.saf.core.PluginMessages
     */
    public ResourceBundle getResources();

    /**
     * @param perspective Current perspective. Any supported perspective for which there are views is
     * accepted.
     * @return All views of the plug-in that are to be shown in the given perspective. If no views
     * are to be shown in the given perspective, an empty array is returned.
     */
    public IView[] getViews(Perspective perspective);

    /**
     * @return All View layouts configured by the plug-in. These layouts can be used later in
     * application using the internal layout keys. If no view layouts are to be configured by the
     * plug-in, an empty array is returned.
     */
    public ViewLayout[] getLayouts();

    /**
     * @return Plug-in's icon. A runtime exception will be thrown if no icon is found.
     */
    public Icon getIcon();

    /**
     * @return All links of the plugin. If there are no links configured, an empty array is returned.
     */
    public Link[] getLinks();
}
