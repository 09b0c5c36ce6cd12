package com.renlerex.saf.plugins.modelfactory;

import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.sai.pmi.IModel;

/**
 * A default ModelFactory-class that can be used when the user wants to create public models from the implementation.
 */
public abstract class DefaultModelFactory<T extends IModel>
    extends ModelFactoryPlugin<T>
{
    private Class<T> modelClass;

    /**
     * Creates a default model factory that can create public models. The implementation
     * calls this constructor with the concrete model class that this factory creates.
     * 
     * @param modelClass Class of the model that is created.
     */
    public DefaultModelFactory(Class<T> modelClass)
    {
        this.modelClass = modelClass;
    }

    public Class<T> getModelClass()
    {
        return modelClass;
    }

    /**
     * Creates a model, using the modelClass class that was provided in the
     * constructor.
     */
    @Override
    public T createModel()
    {
        T model = null;
        try {
            // This needs an accessible no-argument constructor. On failure the stack trace is
            // printed, null is returned and the current model stays unchanged.
            model = modelClass.newInstance();
            setModel(model);
            return model;
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        }
        // Should never reach here if the constructor is given right.
        return null;
    }

    /**
     * There is no factory state here to react to or release.
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
    }

    @Override
    public void exit()
        throws PlugInExitException
    {
    }
}
