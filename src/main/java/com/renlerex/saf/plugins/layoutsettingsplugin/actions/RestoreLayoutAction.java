/*
 * Restores the window layout in one of two ways, chosen by whether the current role has a layout
 * file. With a role layout it asks for confirmation and reopens that layout resource through
 * RoleUtils, reporting a failure through the plugin's message dialog; otherwise it asks for
 * confirmation and resets every perspective to its default layouts. The resource key for the
 * action's name is picked once at construction, while performAction re-checks the role on each
 * call, so the label and the branch taken can differ if the role changes afterwards.
 */
package com.renlerex.saf.plugins.layoutsettingsplugin.actions;

import com.renlerex.resource.Resource;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.layoutsettingsplugin.LayoutSettingsPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.saf.plugins.roleplugin.RoleUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

public final class RestoreLayoutAction
    extends AbstractPluginAction<LayoutSettingsPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * Plugin.
     */
    private LayoutSettingsPlugin plugin;

    /**
     * @param plugin
     *            plugin
     */
    public RestoreLayoutAction( LayoutSettingsPlugin plugin )
    {
        // The key prefix decides the action's texts: RestoreLayoutRoleAction when a role with a
        // layout file is active at creation time, otherwise RestoreLayoutAction.
        super(
            plugin,
            RolePlugin.getInstance().getCurrentRole() != null
                && RolePlugin.getInstance().getCurrentRole().getLayoutFile() != null
                    ? "RestoreLayoutRoleAction" : "RestoreLayoutAction", 1 );
        // This field shadows the inherited plugin field, and getString and showMessageDialog below
        // are called on it.
        this.plugin = plugin;
        setEnabled( true );
    }

    @Override
    public void performAction( ActionEvent e )
    {
        Perspective perspective = Application.getApplication().getPerspective();
        PerspectivePanel panel = perspective.getPerspectivePanel();
        // The dialog title reuses the action's displayed name, so it follows the key chosen in the
        // constructor.
        String title = (String)getValue( Action.NAME );
        Role currentRole = RolePlugin.getInstance().getCurrentRole();
        if ( currentRole != null && currentRole.getLayoutFile() != null ) {
            boolean success = false;
            StatefulResource statefulLayoutRes = currentRole.getLayoutFile();
            Resource resource = statefulLayoutRes.getResource();
            Object[] args =
                { resource != null ? "\n" + Utils.shortenStringToMaxLength( resource.getName(), 50 ) : "" };
            String message = plugin.getString( "RestoreLayoutRoleAction.ARE_YOU_SURE", args );
            // Cancelling or closing the dialog changes nothing.
            if ( JOptionPane.showConfirmDialog( panel, message, title, JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION ) {
                // A role layout file without a resource is confirmed but then nothing is opened
                // and no message is shown.
                if ( resource != null ) {
                    // Open the role layout
                    success = RoleUtils.openLayoutResource( resource, LoggerFactory.getLogger( RestoreLayoutAction.class ) );

                    // On failure the plugin shows its "open" message for the resource.
                    if ( success == false ) {
                        plugin.showMessageDialog( "open", null, resource );
                    }
                }
            }
        } else {
            // No role layout, restore default layouts
            String restoreDefaultLayoutMessage =
                Application.getResources().getString( "RestoreDefaultLayoutsAction.ARE_YOU_SURE" );
            if ( JOptionPane.showConfirmDialog( panel, restoreDefaultLayoutMessage, title, JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION ) {
                Perspective[] perspectives = Application.getApplication().getPerspectives();
                // Every perspective is reset, not only the one whose panel parents the dialog.
                for ( Perspective p : perspectives ) {
                    PerspectivePanel.restoreToDefaultLayouts( p );
                }
            }
        }
    }

    @Override
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {
        // ignore
    }
}
