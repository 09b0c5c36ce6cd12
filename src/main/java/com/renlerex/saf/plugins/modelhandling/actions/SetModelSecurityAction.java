/*
 * Lets the user edit the current model's security settings. If the model already has settings that
 * are not yet validated for saving, a password dialog comes first. The security dialog then edits
 * the settings. On confirmation the new settings are stored on the model and announced through the
 * owning plugin with a security-settings-changed event. The action enables itself on that plugin's
 * events only while a model is open and the plugin is not busy.
 */
package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.sae.redox.ModelSecuritySettings;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.ModelSecurityDialog;
import com.renlerex.saf.plugins.modelhandling.ui.SecuritySettingsPasswordDialog;

import java.awt.event.ActionEvent;

/**
 * Action for setting model security.
 */
public class SetModelSecurityAction
        extends AbstractPluginAction<ProductModelHandlingPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param plugin
     *            the plugin that owns the action
     */
    public SetModelSecurityAction(ProductModelHandlingPlugin plugin)
    {
        super(plugin, "SetModelSecurityAction", 1);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        // No null check is made here, so this relies on the action being disabled whenever no
        // model is open.
        SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        ModelSecuritySettings settings = currentModel.getSecuritySettings();

        if (settings != null && !settings.isValidatedForSave()) {
            SecuritySettingsPasswordDialog dlg = new SecuritySettingsPasswordDialog(settings, true,
                SecuritySettingsPasswordDialog.SETTINGS_TEXT);
            Ui.centerInContainer(dlg, dlg.getParent());
            dlg.setVisible(true);
            // Button 0 stops the action before the security dialog opens, leaving the settings
            // unchanged.
            if (dlg.getButton() == 0) {
                return;
            }
        }

        // The dialog starts from the current settings, which are null when the model has none.
        ModelSecurityDialog dialog = new ModelSecurityDialog(settings);
        Ui.centerInContainer(dialog, dialog.getParent());
        dialog.setVisible(true);

        // Only button 1 applies the result; any other button leaves the model as it was.
        if (dialog.getButton() == 1) {
            ModelSecuritySettings newSettings = dialog.getSecuritySettings();
            currentModel.setSecuritySettings(newSettings);
            // A security settings change alone does not mark the model as modified.
            ProductModelHandlingPlugin.getInstance().setModelModified(false);

            ProductModelHandlingPlugin plugin = getPlugin();
            // Listeners receive both the model and the new settings, so they need not read them
            // back from the model.
            plugin.firePlugInStateChangedEvent(new ModelHandlingPluginStateChangedEvent<>(this, plugin,
                currentModel, ModelHandlingPluginStateEventTypes.MODEL_SECURITY_SETTINGS_CHANGED, newSettings));
        }
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        ProductModelHandlingPlugin pmhPlugin = ProductModelHandlingPlugin.getInstance();
        // Events from other plugins are ignored, so only this plugin's state changes update the
        // enabled state.
        if (event.getPlugin() == pmhPlugin) {
            boolean enabled = pmhPlugin.getCurrentModel() != null && !pmhPlugin.isBusy();
            this.setEnabled(enabled);
        }
    }

}
