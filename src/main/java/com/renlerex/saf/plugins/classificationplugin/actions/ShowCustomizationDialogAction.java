/*
 * Opens the classification settings dialog for the classification selected in the plugin panel. It
 * starts on the Unclassified tab and offers only the modification tabs. Nothing happens unless
 * isEnoughModules passes and a classification is selected. Whether the selection plugin currently
 * holds anything is passed on to showSettings, and plugin events never change the enabled state.
 */
package com.renlerex.saf.plugins.classificationplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationPluginPanel;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationSettingsDialog;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.event.ActionEvent;

/**
 * This action displays the classification settings dialog.
 *
 */
public final class ShowCustomizationDialogAction extends AbstractPluginAction<ClassificationPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an object.
     *
     * @param plugin Owner of the created object.
     */
    public ShowCustomizationDialogAction( ClassificationPlugin plugin )
    {
        super( plugin, "ShowCustomizationDialogAction", 1 );
    }

    @Override
    public void performAction( ActionEvent event )
    {
        if ( isEnoughModules( ) ) {
            ClassificationPluginPanel classificationPanel = ClassificationPlugin.getInstance( ).getClassificationPanel( );
            Classification classification = classificationPanel.getSelectedClassification( true, false );
            // A null result means no usable selection, and the action then silently does nothing.
            if ( classification != null ) {
                // Computed at click time, so the flag reflects the selection at the moment the
                // dialog opens, not when the action was created.
                boolean isSelectionNotEmpty = !SelectionPlugin.getInstance( ).getSelection( ).isEmpty( );
                ClassificationPlugin.getInstance( ).showSettings( event, classification, ClassificationSettingsDialog.Tabs.Unclassified, ClassificationSettingsDialog.Tabs.ModificationTabs, isSelectionNotEmpty );
            }
        }
    }

    /**
     * Left empty, so the enabled state stays whatever the base class set.
     */
    @Override
    public void reactToPluginEvent( PluginStateChangedEvent evt )
    { }
}
