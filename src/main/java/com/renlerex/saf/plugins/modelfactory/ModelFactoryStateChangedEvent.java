package com.renlerex.saf.plugins.modelfactory;

import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.sai.pmi.IModel;

/**
 * Notification sent by a ModelFactoryPlugin to other plugins when the plugin's model changes. type can be
 * used to determine what information this object contains.
 */
public class ModelFactoryStateChangedEvent
    extends PluginStateChangedEvent
{
    /**
     * The type must be non-null for toString. The model may be null, as after closeModel.
     */
    private ModelFactoryStateEventTypes type;
    private IModel model;

    /**
     * Create a ModelFactoryStateChangedEvent
     * 
     * @param source Source of the event.
     * @param plugin Plugin that has changed its state.
     * @param model New model.
     * @param type Type of the change.
     */
    public ModelFactoryStateChangedEvent(Object source, ModelFactoryPlugin plugin, IModel model,
        ModelFactoryStateEventTypes type)
    {
        super(source, plugin);
        this.model = model;
        this.type = type;
    }

    public IModel getModel()
    {
        return model;
    }

    public ModelFactoryStateEventTypes getType()
    {
        return type;
    }

    public boolean isBusy()
    {
        // This is always false, so this event never reports a busy state.
        return false;
    }

    @Override
    public String toString()
    {
        return model + " " + type.toString();
    }
}
