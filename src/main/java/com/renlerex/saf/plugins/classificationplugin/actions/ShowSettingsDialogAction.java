/*
 * Opens the classification settings dialog on the Rules tab with every tab available, for the
 * classification selected in the plugin panel. It runs only when isEnoughModules passes and a
 * classification is selected. The enabled state is fixed when the action is built.
 */
package com.renlerex.saf.plugins.classificationplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationPluginPanel;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationSettingsDialog;

import java.awt.event.ActionEvent;

/**
 * This action displays the classification settings dialog.
 *
 */
public final class ShowSettingsDialogAction extends AbstractPluginAction<ClassificationPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an object.
     *
     * @param plugin Owner of the created object.
     */
    public ShowSettingsDialogAction( ClassificationPlugin plugin )
    {
        super( plugin, "ShowSettingsDialogAction", 1 );
        // Computed once here. reactToPluginEvent is empty, so classifications added or removed
        // later do not change whether the action is enabled.
        setEnabled( plugin.getClassifications( ).size( ) > 0 );
    }

    @Override
    public void performAction( ActionEvent event )
    {
        if ( isEnoughModules( ) ) {
            ClassificationPluginPanel classificationPanel = ClassificationPlugin.getInstance( ).getClassificationPanel( );
            Classification classification = classificationPanel.getSelectedClassification( true, true );
            if ( classification != null ) {
                // The last flag is always false here, whereas the customization action passes
                // whether the selection is non-empty.
                ClassificationPlugin.getInstance( ).showSettings( event, classification, ClassificationSettingsDialog.Tabs.Rules, ClassificationSettingsDialog.Tabs.values(), false );
            }
        }
    }

    @Override
    public void reactToPluginEvent( PluginStateChangedEvent evt )
    { }
}
