/*
 * Opens the compartmentation wizard dialog, centered over the window that fired the action and
 * with no type preselected. The dialog is created lazily once and reused. getDialog hands that
 * same instance to other code, such as the task help dialog, which preselects a type before
 * showing it.
 */
package com.renlerex.saf.plugins.compartmentationplugin.actions;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.ui.CompartmentationWizardDialog;

import java.awt.event.ActionEvent;

/**
 * Action for opening the compartmentation wizard dialog.
 */
public final class CompartmentationWizardAction
    extends AbstractPluginAction<CompartmentationPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * The compartmentation dialog.
     */
    private CompartmentationWizardDialog dialog = null;

    /**
     * Creates a new compartmentation wizard action.
     *
     * @param plugin the parent plugin
     */
    public CompartmentationWizardAction(CompartmentationPlugin plugin)
    {
        super(plugin, "CompartmentationWizardAction", 1);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
    }

    @Override
    public void performAction(ActionEvent e)
    {
        CompartmentationWizardDialog dlg = getDialog();

        // The dialog is recentered on every call because the same instance may be shown from
        // different windows.
        Ui.centerInContainer(dlg, getWindowComponentFromEvent(e));
        // The null type clears any preselection left by an earlier call from a task; true is the
        // opposite flag from the one the task dialog uses.
        dlg.forceRadioButtonSelection(null, true);
        dlg.setVisible(true);
    }

    /**
     * Gets the compartmentation dialog.
     *
     * @return the compartmentation dialog
     */
    public CompartmentationWizardDialog getDialog()
    {
        // Created on first request only, so every caller shares one dialog and its state.
        if (dialog == null)
        {
            dialog = new CompartmentationWizardDialog();
        }

        return dialog;
    }
}
