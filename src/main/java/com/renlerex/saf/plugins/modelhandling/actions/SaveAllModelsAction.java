/*
 * Saves every model of the plugin on a background worker and keeps the action enabled only while
 * some open model is both modified and savable. performAction takes an iterator over the plugin's
 * model list, and the worker's construct walks it, handing each model to the plugin's save action.
 * reactToPluginEvent recomputes the enabled state from scratch, but only for events that come from
 * this action's own plugin.
 */
package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.sai.pmi.IModel;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * This class defines the behavior of the save all models action.
 */
@SuppressWarnings("hiding")
public final class SaveAllModelsAction<T extends IModel> extends AbstractPluginAction<ModelHandlingPlugin<T>>
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an action.
     * 
     * @param plugin
     *        The plugin.
     */
    public SaveAllModelsAction(ModelHandlingPlugin<T> plugin)
    {
        // The starting enabled state depends only on whether any model is open, not on whether any
        // model is modified; the next event from the plugin replaces it.
        super(plugin, "SaveAllModelsAction.NAME", "SaveAllModelsAction.SHORT_DESCRIPTION",
            "SaveAllModelsAction.SMALL_ICON", 1);
        
        // Set current enabled state
        this.setEnabled(plugin.getModels() != null && plugin.getModels().size() > 0);
    }

    /**
     * Performs the action.
     */
    @Override 
    public void performAction(final ActionEvent event)
    {
        // The iterator is created on the calling thread but is advanced only inside construct, on
        // the worker.
        final Iterator<T> models = plugin.getModels().iterator();
        SwingWorker worker = new SwingWorker("Save all")
        {
            @Override
            public Object construct()
            {
                while (models.hasNext()) {
                    T model = models.next();
                    // Every model is passed to the save action, modified or not, with the window
                    // of the triggering event as the parent component.
                    plugin.getSaveAction().saveModel(model, AbstractSafAction.getWindowComponentFromEvent(event));
                }
                return null;
            }
        };
        worker.start();
    }

    /**
     * Handles actions when the plugin state is changed.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Events from other plugins leave the current enabled state untouched.
        if(event.getPlugin() == this.getPlugin()) {
            ModelHandlingPluginStateEventTypes type = null;
            if (event instanceof ModelHandlingPluginStateChangedEvent) {
                // For other event classes the type stays null, which matches none of the listed
                // types, so the action is disabled.
                type = ((ModelHandlingPluginStateChangedEvent)event).getType();
            }
            
            boolean enabled = false;
            if (plugin.canModelActionsBeEnabled()) {
                // For example, MODEL_SAVED while one model is still modified and savable enables
                // the action, whereas any type not listed here leaves it disabled.
                if (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED ||
                        type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED ||
                        type == ModelHandlingPluginStateEventTypes.MODEL_SAVED ||
                        type == ModelHandlingPluginStateEventTypes.MODEL_DELETED ||
                        type == ModelHandlingPluginStateEventTypes.MODEL_REVERTED ||
                        type == ModelHandlingPluginStateEventTypes.MODEL_SAVED_AS) {
                    // The first model that is both modified and savable is enough, so the loop
                    // stops there.
                    for (IModel model : plugin.getModels()) {
                        if (model.isModified(true) && model.isSavable()) {
                            enabled = true;
                            break;
                        }
                    }
                }
            }
            this.setEnabled(enabled);            
        }
    }
}
