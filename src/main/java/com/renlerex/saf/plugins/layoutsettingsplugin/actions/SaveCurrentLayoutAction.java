/*
 * Saves the current layout as a named layout via the plugin and, when a settings panel has been
 * set, hides the surrounding settings dialog and commits that panel afterwards. setPanel must be
 * called before the action runs for the panel steps to happen; without it the action only saves.
 */
package com.renlerex.saf.plugins.layoutsettingsplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.settings.ui.SettingsDialog;
import com.renlerex.saf.plugins.layoutsettingsplugin.LayoutSettingsPanel;
import com.renlerex.saf.plugins.layoutsettingsplugin.LayoutSettingsPlugin;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public final class SaveCurrentLayoutAction
    extends AbstractPluginAction<LayoutSettingsPlugin>
{

    private static final long serialVersionUID = 1L;

    private LayoutSettingsPanel layoutSettingsPanel;

    /**
     * Constructor of SaveCurrentLayoutAction class
     * 
     * @param plugin
     *            the plugin the action is associated with
     */
    public SaveCurrentLayoutAction( LayoutSettingsPlugin plugin )
    {
        super( plugin, "SaveCurrentLayoutAction", 1 );
        setEnabled( true );
    }

    @Override
    public void performAction( ActionEvent e )
    {
        boolean success = getPlugin().saveAsLayout();

        // Nothing beyond the save happens when saving reports failure.
        if ( success && layoutSettingsPanel != null ) {
            Window window = SwingUtilities.getWindowAncestor( layoutSettingsPanel );
            // Only a SettingsDialog ancestor is hidden; a panel shown in any other window stays
            // visible but is still committed.
            if ( window instanceof SettingsDialog ) {
                window.setVisible( false );
            }

            layoutSettingsPanel.commit();
        }
    }

    @Override
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {
        // ignore
    }

    public void setPanel( LayoutSettingsPanel layoutSettingsPanel )
    {
        this.layoutSettingsPanel = layoutSettingsPanel;
    }

}
