/*
 * Holds one lazily created plugin instance whose only real work is building BIMmark dialogs owned
 * by the application's main frame; it loads no resources, and its exit and state-change handlers
 * do nothing.
 */
package com.renlerex.saf.plugins.bimmarkplugin;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.bimmarkplugin.ui.BIMmarkDialog;

import java.awt.Frame;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Main plugin class for BIMmark plugin.
 */
public class BIMmarkPlugin extends DefaultPlugIn {

    private static BIMmarkPlugin instance = null;

    /**
     * Get singleton plugin instance.
     */
    public static BIMmarkPlugin getInstance() {
        // Created on the first call and reused afterwards; the private constructor leaves this
        // method as the only way to obtain the plugin.
        if (instance == null) {
            instance = new BIMmarkPlugin();
        }
        return instance;
    }

    private BIMmarkPlugin() {
    }

    /**
     * {@inheritDoc}
     */
    public ResourceBundle initResources(Locale currentLocale) {
        // Plugin loads no resources
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void exit() throws PlugInExitException {
    }

    /**
     * {@inheritDoc}
     */
    public void update(PluginStateChangedEvent event) {
    }

    /**
     * Gets the BIMmark dialog.
     * 
     * @return a dialog window
     */
    public BIMmarkDialog getBIMMarkDialog() {
        // Each call builds a fresh dialog, so nothing computed in an earlier dialog carries over;
        // the main frame is its owner.
        Frame frame = Application.getApplication().getFrame();
        BIMmarkDialog dialog = new BIMmarkDialog(frame);
        return dialog;
    }

}
