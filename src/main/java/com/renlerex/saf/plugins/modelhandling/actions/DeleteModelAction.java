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
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Action for deleting a file (model) - both from memory and from disk
 */
@SuppressWarnings("serial")
public class DeleteModelAction<T extends IModel> extends AbstractPluginAction<ModelHandlingPlugin<T>> {

    private static final long serialVersionUID = 1L;

    /** 
     * Creates a new DeleteModelAction
     */
    public DeleteModelAction(ModelHandlingPlugin<T> plugin) {
        super(plugin, "DeleteModelAction.NAME", "DeleteModelAction.SHORT_DESCRIPTION", 
            "DeleteModelAction.SMALL_ICON", 1);
    }

    /** {@inheritDoc} */
    @Override
    public void performAction(ActionEvent evt) {
        Component parent;
        Object source = evt.getSource();
        if (source instanceof Component) {
            // If the source has no window ancestor this is null, and JOptionPane then uses its
            // default frame.
            parent = SwingUtilities.windowForComponent((Component) source);
        } else {
            parent = Application.getApplication().getFrame();
        }
        deleteModel(parent, getPlugin().getCurrentModel());
    }

    /** 
     * Deletes a model
     *
     * @param parent Parent component for the confirmation dialog
     * @param model Model to delete
     * @return True if the user deleted the model, false otherwise
     */
    public boolean deleteModel(Component parent, T model) {
        ModelHandlingPlugin<T> modelHandlingPlugin = getPlugin();
        ResourceBundle res = modelHandlingPlugin.getResources();
        modelHandlingPlugin.setBusy(true, res.getString("DeleteModelAction.BUSY_TRUE_DESCRIPTION"));
        
        try {
            // The confirmation dialog is shown while the plugin is already marked busy.
            boolean userWantsToDelete = askUserConfirmation(parent, model);
            
            if (userWantsToDelete) {
                // Remember the model file before closing the model
                File file = modelHandlingPlugin.getFile(model);
                
                // First close model.
                modelHandlingPlugin.getCloseAction().closeModel(parent, model);                
                
                // Then delete model file on disk
                if (file != null) {
                    file.delete();
                }
                
                // Update values related to new models.
                modelHandlingPlugin.setCurrentModel(getNewCurrentModel());
                
                // Tell listeners that model has been deleted
                PluginStateChangedEvent modelDeletedEvent = new ModelHandlingPluginStateChangedEvent<T>(
                    this, modelHandlingPlugin, model, ModelHandlingPluginStateEventTypes.MODEL_DELETED);
                // This fires after the new current model has been set.
                modelHandlingPlugin.firePlugInStateChangedEvent(modelDeletedEvent); 
                
                modelHandlingPlugin.setBusy(false, res.getString("DeleteModelAction.BUSY_FALSE_DESCRIPTION"));
                // Returns true only when the user confirmed and every step completed without an
                // exception.
                return true;
            } else {
                modelHandlingPlugin.setBusy(false, res.getString("DeleteModelAction.BUSY_FALSE_DESCRIPTION"));
                return false;
            }
        } catch (Exception ex) {
            // Any exception returns false, even if the model was already closed or its file
            // already deleted.
            ex.printStackTrace();
            modelHandlingPlugin.setBusy(false, res.getString("DeleteModelAction.BUSY_FALSE_EXCEPTION"), ex);
            return false;
        }
    }

    /** 
     * Asks user if he or she definitely wants to delete this <code>model</code> and its file
     *
     * @param parent Parent component for the dialog
     * @param model <code>Model</code> to be deleted
     * @return true if user confirmed to delete <code>model</code>, false otherwise
     */
    public boolean askUserConfirmation(Component parent, T model) {
        ResourceBundle res = plugin.getResources();
        String message = MessageFormat.format(res.getString("DeleteModelAction.DO_YOU_WANT_TO_DELETE"), 
            new Object[] {model.getDisplayName()});
            
        return JOptionPane.showConfirmDialog(
            parent, message, "", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
    
    /** 
     * Returns a model which will substitute the current model after the current
     * model has been deleted
     *
     * @return New current model
     */
    protected T getNewCurrentModel() {
        List<T> models = plugin.getModels();
        // Picks the last model in the list. With no models left, returns null.
        if (models.isEmpty()) {
            return null;
        }
        return models.get(models.size() - 1);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent evt) {
        ModelHandlingPlugin<T> modelHandlingPlugin = getPlugin();
        // The current model must be a redox Model, or the cast fails. The action stays disabled
        // for models whose getIsNew is true and while the plugin is busy.
        boolean isEnabled = modelHandlingPlugin.getCurrentModel() != null 
                && ((Model) modelHandlingPlugin.getCurrentModel()).getIsNew() == false
                && !modelHandlingPlugin.isBusy();
        setEnabled(isEnabled);
    }
}
