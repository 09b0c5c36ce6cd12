/*
 * Creates a new empty model for a model-handling plugin. The plugin's model factory builds the
 * model, the plugin stores it, and then listeners are told it was created. Enabling depends on the
 * plugin being idle and on whether it accepts more than one model.
 */
package com.renlerex.saf.plugins.modelhandling.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.sai.pmi.IModel;

import java.awt.event.ActionEvent;

/**
 * Action to create new model
 */
@SuppressWarnings("serial")
public class NewModelAction<T extends IModel> extends AbstractPluginAction<ModelHandlingPlugin<T>> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>NewModelAction</code>.
     */
    public NewModelAction(ModelHandlingPlugin<T> plugin) {
        // Both constructors pass 1 as the final argument. The protected one lets subclasses supply
        // their own resource keys.
        super(plugin, 
            "NewModelAction.NAME", 
            "NewModelAction.SHORT_DESCRIPTION", 
            "NewModelAction.SMALL_ICON", 
            1);
    }
    
    /**
     * Creates a new <code>NewModelAction</code> with custom strings. To
     * be used in extended classes.
     */
    protected NewModelAction(ModelHandlingPlugin<T> plugin, 
            String name,
            String shortDescription, 
            String smallIcon) {
            
        super(plugin, name, shortDescription, smallIcon, 1);
    }
    

    /** {@inheritDoc} */
    @Override
    public void performAction(ActionEvent evt) {
        // The returned model is ignored here; callers of newModel can use it directly.
        newModel();
    }

    /**
     * Creates a new model
     * 
     * @return New model
     */
    public T newModel() {
        T model = plugin.getModelFactory().createModel();
        // The model is added to the plugin before the MODEL_CREATED event fires, so listeners
        // already find it among the plugin's models.
        plugin.addModel(model);
        
        PluginStateChangedEvent modelEvent = new ModelHandlingPluginStateChangedEvent<T>(
            this, plugin, model, ModelHandlingPluginStateEventTypes.MODEL_CREATED);
        plugin.firePlugInStateChangedEvent(modelEvent);
        
        return model;
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent evt) {
        // The action is enabled when the plugin is idle and either accepts several models or has
        // none open. For example, a single-model plugin with a model open disables it.
        boolean isEnabled = !plugin.isBusy() && (plugin.isMultiModelEnabled() || plugin.getCurrentModel() == null);
        setEnabled(isEnabled);
    }
}
