/*
 * Saves each rule set selected in the checking view under a new location chosen per model, using
 * the inherited save-as routine. performAction starts a background SwingWorker. The worker sets a
 * wait cursor on the perspective panel, reads the selected rule sets, saves them one by one
 * through saveAsModels, then restores the default cursor. The action is available only when the
 * inherited rules enable it and only root rule sets are selected in the checking panel.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.modelhandling.actions.SaveAsModelAction;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;

public class SaveMultipleCsetsAsAction
    extends SaveAsModelAction<ConstraintModel>
{

    private static final long serialVersionUID = 1L;

    /**
     * Construct the action.
     * 
     * @param plugin the parent plug-in
     */
    public SaveMultipleCsetsAsAction(CheckingPlugin plugin)
    {
        super(plugin);
    }

    /**
     * @see com.renlerex.saf.core.AbstractPluginAction#performAction(java.awt.event.ActionEvent)
     */
    @Override
    public void performAction(final ActionEvent event)
    {
        // Runs in the background; the event is declared final so the anonymous class can read it.
        SwingWorker worker = new SwingWorker("Save Models as") {
            @Override
            public Object construct()
            {
                PerspectivePanel panel =
                    Application.getApplication().getPerspective().getPerspectivePanel();
                // The wait cursor covers the whole perspective panel while the saves run, and the
                // default cursor is set back after saveAsModels returns.
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                CheckingViewPanel checkingPanel =
                    (CheckingViewPanel)CheckingPlugin.getInstance().getCheckingView()
                        .getViewPanel();
                // The selection is taken when the worker runs, not when the action fired.
                Collection<ConstraintModel> models = checkingPanel.getSelectedRulesets();
                // The window passed as parent is derived from the captured event.
                saveAsModels(models, AbstractSafAction.getWindowComponentFromEvent(event));
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return null;
            }
        };
        worker.start();
    }

    /**
     * Save as the given models.
     * 
     * @param models
     *            The models to save.
     * @param parent
     *            The parent component.
     */
    private void saveAsModels(Collection<ConstraintModel> models, Window parent)
    {
        // Unlike SaveMultipleCsetsAction, no modification check is made here: every selected rule
        // set is offered for save-as.
        boolean successful = true;
        for (ConstraintModel model : models) {
            successful = super.saveAsModel(model, parent);
            // The loop ends at the first unsuccessful save-as; with three selected and the first
            // one failing, the other two are skipped.
            if (!successful) {
                break;
            }
        }
    }

    /**
     * @see com.renlerex.saf.plugins.modelhandling.actions.SaveAsModelAction#reactToPluginEvent(com.renlerex.saf.core.PluginStateChangedEvent)
     *      Enables or disables the action based on whether only root rule sets are selected.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        super.reactToPluginEvent(event);
        // Only an enabled state is re-evaluated, so a disabled state from the superclass is kept.
        if (isEnabled()) {
            CheckingViewPanel checkingPanel =
                (CheckingViewPanel)CheckingPlugin.getInstance().getCheckingView().getViewPanel();
            // Selecting any non-root rule set disables the action.
            setEnabled(checkingPanel.isOnlyRootsSelected());
        }
    }
}
