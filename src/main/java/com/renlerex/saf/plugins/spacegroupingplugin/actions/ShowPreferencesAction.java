/*
 * Action that opens the classification plugin's settings for the "spaceGrouping" classification,
 * passing the General tab and the full tab list. When that classification is not loaded,
 * performing it does nothing.
 */
package com.renlerex.saf.plugins.spacegroupingplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationSettingsDialog;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPlugin;

import java.awt.event.ActionEvent;

public final class ShowPreferencesAction
    extends AbstractPluginAction<SpaceGroupingPlugin>
{
    private static final long serialVersionUID = 1L;

    public ShowPreferencesAction( SpaceGroupingPlugin plugin )
    {
        super( plugin, "SpaceGroupingSettingsPanel.ShowPreferences", 1 );
    }

    @Override
    public void performAction( ActionEvent event )
    {
        Classification selectedClassification =
            ClassificationPlugin.getInstance().getClassification(
                "spaceGrouping" );
        if( selectedClassification != null )
        {
            ClassificationPlugin.getInstance().showSettings( event,
                selectedClassification,
                ClassificationSettingsDialog.Tabs.General,
                ClassificationSettingsDialog.Tabs.values(),
                false );
        }
    }

    /**
     * This action ignores plugin events, so nothing here changes its enabled state.
     */
    @Override
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {}
}
