/*
 * Closes models of a model-handling plugin and notifies the plugin's listeners along the way. A
 * close first asks listeners whether the model may close, unless the close is forced. It then
 * announces the coming close, removes the model from the plugin, closes it in the model factory
 * and announces that it is closed. The busy state is set at the start and is always reset, either
 * after the work or in the exception handler. The toolbar or menu entry works on the current model
 * in a background worker. Other actions can call closeModel directly on their own thread.
 */
package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Action to close the current model
 */
@SuppressWarnings("serial")
public class CloseModelAction<T extends IModel> extends AbstractPluginAction<ModelHandlingPlugin<T>> {

    private static final long serialVersionUID = 1L;

    /** 
     * Creates a new CloseModelAction
     */
    public CloseModelAction(ModelHandlingPlugin<T> plugin) {
        // The zero is passed on as the accelerator.
        this(plugin, 0);
    }
    public CloseModelAction(ModelHandlingPlugin<T> plugin, int accelerator) {
        super(plugin, "CloseModelAction", accelerator);
        // The initial enabled state follows whether a current model exists; later updates come
        // from reactToPluginEvent.
        setEnabled(plugin.getCurrentModel() != null);
    }
    
    /** 
     * Creates a new CloseModelAction
     */
    protected CloseModelAction(ModelHandlingPlugin<T> plugin, String name, String shortDescription, 
        String smallIcon, int keyCode) {
        super(plugin, name, shortDescription, smallIcon, keyCode);
    }

    /** {@inheritDoc} */
    @Override
    public void performAction(ActionEvent evt) {
        ModelHandlingPlugin<T> modelHandlingPlugin = getPlugin();
        // The parent window is resolved on the event thread, before the worker starts.
        final Component parent = getWindowComponentFromEvent(evt);
        SwingWorker worker = new SwingWorker("Close model") {
            @Override
            public Object construct() {
                // The current model is read when the worker runs, not when the action fires.
                closeModel(parent, modelHandlingPlugin.getCurrentModel());
                return null;
            }
        };
        worker.start();
    }

    /**
     * Closes the given model
     *
     * @param parent Parent component
     * @param model Model to close
     */
    public void closeModel(Component parent, T model) {
        // A close is forced when the session lacks any module bit the plugin needs for saving. For
        // example, needed 0b0110 and session 0b0010 give 0b0010 after the AND, which differs from
        // 0b0110, so the close is forced. When no bits are needed the AND is 0 and the close is
        // not forced.
        boolean forceClose = (plugin.getModulesNeededToSave()
            & Session.getModules()) != plugin.getModulesNeededToSave();
        closeModel(parent, model, forceClose);
    }

    /** 
     * Closes the given model
     * @param parent Parent component
     * @param model Model to close
     * @param forceClose Close without asking listeners whether the model can be closed
     */
    public void closeModel(Component parent, T model, boolean forceClose) {
        ModelHandlingPlugin<T> modelHandlingPlugin = getPlugin();
        ResourceBundle res = modelHandlingPlugin.getResources();
        modelHandlingPlugin.setBusy(true, res.getString("CloseModelAction.BUSY_TRUE_DESCRIPTION"));
        
        try {
            PluginStateChangedEvent closeQueryEvent = null;
            // In a forced close, listeners are not asked and closeQueryEvent stays null. The
            // condition below reads it only when the close is not forced.
            if (!forceClose) {
                // Check from possible listeners if model can be closed
                closeQueryEvent = new ModelHandlingPluginStateChangedEvent<T>(
                    this, modelHandlingPlugin, model, ModelHandlingPluginStateEventTypes.CAN_MODEL_BE_CLOSED);
                modelHandlingPlugin.firePlugInStateChangedEvent(closeQueryEvent);
            }
            
            // A listener that cancels the query event keeps the model open, and only the busy flag
            // is reset.
            if (forceClose || closeQueryEvent.isCanceled() == false) {
            
                // Tell listeners that model is about to be closed
                PluginStateChangedEvent modelEvent = new ModelHandlingPluginStateChangedEvent<T>(
                    this, modelHandlingPlugin, model, ModelHandlingPluginStateEventTypes.MODEL_ABOUT_TO_CLOSE);
                modelHandlingPlugin.firePlugInStateChangedEvent(modelEvent);
                
                // Get rid of this model
                modelHandlingPlugin.removeModel(model);
                modelHandlingPlugin.getModelFactory().closeModel(model);
                
                // Tell listeners that model has been closed
                modelEvent = new ModelHandlingPluginStateChangedEvent<T>(
                    this, modelHandlingPlugin, model, ModelHandlingPluginStateEventTypes.MODEL_CLOSED);
                modelHandlingPlugin.firePlugInStateChangedEvent(modelEvent);
                
                // Update the modified state of the remaining product model
                if (ProductModelHandlingPlugin.getInstance().getCurrentModel() != null) {
                    // The product model plugin's modified flag is set to forceClose whenever that
                    // plugin still has a current model.
                    ProductModelHandlingPlugin.getInstance().setModelModified(forceClose);
                }
            }
            // The busy state is reset on the success path here, and in the catch block on failure.
            modelHandlingPlugin.setBusy(false, res.getString("CloseModelAction.BUSY_FALSE_DESCRIPTION"));
        } catch (Exception ex) {
            ex.printStackTrace();
            modelHandlingPlugin.setBusy(false, res.getString("CloseModelAction.BUSY_FALSE_EXCEPTION"), ex);
        }
    }

    /**
     * Closes the given models
     *
     * @param models Models to close
     */
    public void closeModels(T[] models) {
        ModelHandlingPlugin<T> modelHandlingPlugin = getPlugin();
        ResourceBundle res = modelHandlingPlugin.getResources();
        modelHandlingPlugin.setBusy(true, res.getString("CloseModelAction.BUSY_TRUE_DESCRIPTION"));
        
        try {
        
            // Unlike closeModel, this path sends no veto query and no about-to-close event. Each
            // model is closed in the factory before it is removed from the plugin.
            for (int i = 0; i < models.length; i++) {
                // Get rid of this model
                modelHandlingPlugin.getModelFactory().closeModel(models[i]);
                modelHandlingPlugin.removeModel(models[i]);
            }
            
            // A single MODEL_CLOSED event carries the whole array rather than one event per model.
            PluginStateChangedEvent modelsEvent = new ModelHandlingPluginStateChangedEvent<T>(
                this, modelHandlingPlugin, models, ModelHandlingPluginStateEventTypes.MODEL_CLOSED);
            modelHandlingPlugin.firePlugInStateChangedEvent(modelsEvent);
            
            modelHandlingPlugin.setBusy(false, res.getString("CloseModelAction.BUSY_FALSE_DESCRIPTION"));
        } catch (Exception ex) {
            ex.printStackTrace();
            modelHandlingPlugin.setBusy(false, res.getString("CloseModelAction.BUSY_FALSE_EXCEPTION"), ex);
        }
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent evt) {
        ModelHandlingPlugin<T> modelHandlingPlugin = getPlugin();
        // The action is enabled only with a current model and model actions permitted.
        boolean isEnabled = modelHandlingPlugin.getCurrentModel() != null 
                && modelHandlingPlugin.canModelActionsBeEnabled();
        setEnabled(isEnabled);
    }
}
