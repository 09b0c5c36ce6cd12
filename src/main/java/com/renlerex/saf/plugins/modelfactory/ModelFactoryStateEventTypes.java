package com.renlerex.saf.plugins.modelfactory;

/**
 * Types of state changed events that a ModelFactory can send about the
 * model it has. These are set to ModelFactoryStateChangedEvent.
 */
public class ModelFactoryStateEventTypes
{
    /**
     * The private constructor makes the constants here the only instances, so types compare by
     * identity.
     */
    private ModelFactoryStateEventTypes()
    {
    }

    /**
     * Type of event to indicate that the model has been set.
     */
    public static final ModelFactoryStateEventTypes MODEL_SET = new ModelFactoryStateEventTypes();

}
