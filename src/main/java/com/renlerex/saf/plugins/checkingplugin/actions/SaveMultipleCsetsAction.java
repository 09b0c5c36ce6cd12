/*
 * Saves each rule set selected in the checking view, skipping those without modifications. The
 * work runs in a background SwingWorker. Its construct reads the selection from the checking view
 * panel and passes it to saveModels, which calls the inherited single-model save for each rule set
 * in turn. The action is available only when the inherited rules enable it and the panel reports
 * that only root rule sets are selected. isModelEnabled adds its own test on the plugin's current
 * model.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.modelhandling.actions.SaveModelAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

public class SaveMultipleCsetsAction
    extends SaveModelAction<ConstraintModel>
{

    private static final long serialVersionUID = 1L;

    /**
     * Constructs the action.
     * 
     * @param plugin
     *            the parent plug-in
     */
    public SaveMultipleCsetsAction(CheckingPlugin plugin)
    {
        super(plugin, true);
    }

    @Override
    public void performAction(ActionEvent event)
    {
        // Captured as final so the anonymous worker can use it as the parent component for each
        // save.
        final Component parent = getWindowComponentFromEvent(event);
        SwingWorker worker = new SwingWorker("Close models"){

            @Override
            public Object construct()
            {
                CheckingViewPanel checkingPanel =
                    (CheckingViewPanel)CheckingPlugin.getInstance().getCheckingView()
                        .getViewPanel();
                // The selection is read inside the worker, at the moment it runs.
                Collection<ConstraintModel> models = checkingPanel.getSelectedRulesets();
                saveModels(parent, models);
                return null;
            }
        };
        worker.start();
    }

    /**
     * Save the given models.
     * 
     * @param parent
     *            The parent component.
     * @param models
     *            The models to save.
     */
    private void saveModels(Component parent, Collection<ConstraintModel> models)
    {
        for (ConstraintModel model : models) {
            // isModified(true) filters out unchanged rule sets; selecting three with one modified
            // saves only that one.
            if (!model.isModified(true)) {
                continue;
            }
            boolean successful = super.saveModel(model, parent);
            // Stops at the first failed save; if the second of four fails, the third and fourth
            // are not attempted.
            if (!successful) {
                break;
            }
        }
    }

    /**
     * @see com.renlerex.saf.plugins.modelhandling.actions.SaveModelAction#reactToPluginEvent(com.renlerex.saf.core.PluginStateChangedEvent)
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        super.reactToPluginEvent(event);
        if (isEnabled()) {
            CheckingViewPanel checkingPanel =
                (CheckingViewPanel)CheckingPlugin.getInstance().getCheckingView().getViewPanel();
            // Can only narrow an enabled state: a selection that includes non-root rule sets
            // disables the action.
            setEnabled(checkingPanel.isOnlyRootsSelected());
        }
    }

    /**
     * @see com.renlerex.saf.plugins.modelhandling.actions.SaveModelAction#isModelEnabled()
     */
    @Override
    protected boolean isModelEnabled()
    {
        ConstraintModel currentModel = this.plugin.getCurrentModel();
        // All four conditions must hold: a current model exists, it is savable, its parameters are
        // modified (checked with true), and the plugin is not busy.
        return (currentModel != null) && currentModel.isSavable()
            && currentModel.isParametersModified(true) && !this.plugin.isBusy();
    }
}
