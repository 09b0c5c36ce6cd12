/*
 * Action that asks the layout settings plugin to remove the default layout set. Its enabled state
 * is worked out once in the constructor from whether the current role has a layout file, and
 * because plugin events are ignored it is not recomputed if the role or its layout changes later.
 */
package com.renlerex.saf.plugins.layoutsettingsplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.layoutsettingsplugin.LayoutSettingsPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.event.ActionEvent;

public class RemoveDefaultLayoutSetAction
    extends AbstractPluginAction<LayoutSettingsPlugin>
{
    private static final long serialVersionUID = 1L;

    public RemoveDefaultLayoutSetAction( LayoutSettingsPlugin plugin )
    {
        super( plugin, "RemoveDefaultLayoutSetAction", 1 );
        RolePlugin rolePlugin = RolePlugin.getInstance();
        Role currentRole = rolePlugin.getCurrentRole();
        StatefulResource layoutFile = currentRole.getLayoutFile();

        setEnabled( layoutFile != null );
    }

    @Override
    public void performAction( ActionEvent e )
    {
        plugin.removeDefaultLayoutSet();
    }

    @Override
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {
        // ignore
    }

}
