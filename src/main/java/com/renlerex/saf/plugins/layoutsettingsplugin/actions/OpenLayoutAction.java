/*
 * Swing action that opens a layout through the layout settings plugin, asking the user to confirm
 * first when the current role has its own layout file. The role is looked up from the role plugin
 * singleton on every call, so the check reflects the role active at click time; plugin events are
 * ignored and the action stays enabled.
 */
package com.renlerex.saf.plugins.layoutsettingsplugin.actions;

import com.renlerex.resource.Resource;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.layoutsettingsplugin.LayoutSettingsPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class OpenLayoutAction
    extends AbstractPluginAction<LayoutSettingsPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the action.
     * 
     * @param plugin
     *            the plugin the action is associated with
     */
    public OpenLayoutAction( LayoutSettingsPlugin plugin )
    {
        super( plugin, "OpenLayoutAction", 1 );
        setEnabled( true );
    }

    @Override
    public void performAction( ActionEvent e )
    {
        // A role without a layout file takes the else branch and opens the layout without any
        // dialog.
        StatefulResource roleLayoutFile = RolePlugin.getInstance().getCurrentRole().getLayoutFile();
        if ( roleLayoutFile != null ) {
            String title = plugin.getString( "OpenLayoutAction.OpenLayoutDialog.TITLE" );
            Resource resource = roleLayoutFile.getResource();
            // The resource name, cut to at most 50 characters, goes on its own line as the single
            // message argument; with no resource the argument is empty.
            Object[] args =
                { resource != null ? "\n" + Utils.shortenStringToMaxLength( resource.getName(), 50 ) : "" };
            String message = plugin.getString( "OpenLayoutAction.OpenLayoutDialog.MESSAGE", args );
            int option =
                JOptionPane.showConfirmDialog(
                    Application.getApplication().getFrame(), message, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE );
            // Only YES opens the layout; NO or closing the dialog does nothing.
            if ( option == JOptionPane.YES_OPTION ) {
                getPlugin().openLayout();
            }
        } else {
            getPlugin().openLayout();
        }
    }

    @Override
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {
        // ignore
    }
}
