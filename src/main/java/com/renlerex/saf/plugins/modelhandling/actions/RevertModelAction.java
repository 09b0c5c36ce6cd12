package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.sae.redox.Model;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * This class defines the behavior of the revert model action.
 */
@SuppressWarnings("hiding")
public class RevertModelAction<T extends IModel> extends AbstractPluginAction<ModelHandlingPlugin<T>>
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an action.
     * 
     * @param plugin
     *        The plugin.
     */
    public RevertModelAction(ModelHandlingPlugin<T> plugin)
    {
        super(plugin, "RevertModelAction.NAME",
              "RevertModelAction.SHORT_DESCRIPTION",
              "RevertModelAction.SMALL_ICON",
              1);
    }

    /**
     * For subclasses that need their own resource keys and accelerator.
     */
    protected RevertModelAction(ModelHandlingPlugin<T> plg, String nameKey, String shortDescriptionKey, String smallIconKey,
            int accelerator)
    {
        super(plg, nameKey, shortDescriptionKey, smallIconKey, accelerator);
    }

    /**
     * Performs the action.
     */
    @Override
    public void performAction(ActionEvent event)
    {
        Object source = event.getSource();
        
        // Falls back to the main frame when the event source is not a component, so the dialog
        // still has a parent.
        Component parent = source instanceof Component ? (Component) source : 
                                                     Application.getApplication().getFrame();
        revertModel(parent, getPlugin().getCurrentModel());
    }

    /**
     * Asks for confirmation and executes the revert operation.
     * 
     * @param parent
     *        The parent component which launches this action.
     * @param model
     *        The model to be reverted.
     * @return True if reverting was done, otherwise false.
     */
    public boolean revertModel(Component parent, T model)
    {
        ModelHandlingPlugin<?> plugin = getPlugin();
        ResourceBundle res = plugin.getResources();
        // Busy is set before the confirmation dialog. The finally block resets it even if the
        // revert itself throws.
        plugin.setBusy(true, res.getString("RevertModelAction.BUSY_TRUE_DESCRIPTION"));
        boolean result = askUserConfirmation(parent, model);
        boolean returnValue = false;
        try {
            if (result) {
                revertModel(model);
                returnValue = true;
            }
        } finally {
            plugin.setBusy(false, plugin.getResources().getString("RevertModelAction.BUSY_FALSE_DESCRIPTION"));
        }
        return returnValue;
    }

    /** 
     * Reverts model to its last "saved" state.
     * @param model
     *        The model to be reverted.
     */
    public void revertModel(T model)
    {
        // Position, current flag and file are read before closing, so the reopened model can take
        // the old one's place.
        int index = plugin.getModels().indexOf(model);
        boolean isCurrent = plugin.getCurrentModel() == model;
        File modelFile = plugin.getFile(model);
        plugin.getCloseAction().closeModel(null, model, true);
        
        // Reopen the model from its file and restore its position in the model list
        T revertedModel = plugin.getOpenAction().openModel(modelFile, isCurrent);
        // Removing and re-adding at the saved index puts the reverted model back in its old
        // position in the list.
        plugin.removeModel(revertedModel);
        plugin.addModel(index, revertedModel);
        // Resets the saved time, since the reopened model matches its file.
        plugin.updateSavedTime(revertedModel);
        // The event carries the original model instance, not revertedModel.
        plugin.firePlugInStateChangedEvent(new ModelHandlingPluginStateChangedEvent<T>(this, plugin,
                model, ModelHandlingPluginStateEventTypes.MODEL_REVERTED));
    }

    /**
     * Asks the user whether to revert changes in the current model.
     * 
     * @param parent
     *        The parent component.
     * @param model
     *        The model to ask for revert.
     * @return True if user confirmed, false otherwise.
     */
    public boolean askUserConfirmation(Component parent, IModel model)
    {
        ResourceBundle res = plugin.getResources();
        String message = MessageFormat.format(
                res.getString("RevertModelAction.DO_YOU_WANT_TO_REVERT_CHANGES"),
                model.getDisplayName());
        // Only OK counts as confirmation; Cancel or closing the dialog returns false. The title is
        // empty.
        return JOptionPane.showConfirmDialog(parent, message, "",
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }

    /**
     * Handles actions when the plugin state is changed.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        T currentModel = plugin.getCurrentModel();
        // The null check must come first. Revert is offered only for a modified model that is not
        // new and while the plugin is not busy.
        boolean enabled = currentModel != null && currentModel.isModified(true) && !((Model) currentModel).getIsNew() 
                          && !plugin.isBusy();
        setEnabled(enabled);
    }
}
