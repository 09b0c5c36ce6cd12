/*
 * Event naming the models a model-handling plugin acted on, the kind of change and optional extra
 * info. ModelHandlingPlugin fires it, and its update method checks the type. Each constructor
 * fills the models array, which getModel, getNrModels and toString read.
 */
package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.sae.redox.Model;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.sai.pmi.IModel;

import java.lang.reflect.Array;

public class ModelHandlingPluginStateChangedEvent<T extends IModel> extends PluginStateChangedEvent
{

    private static final long serialVersionUID = 1L;

    private Object changedObject;

    public Object getChangedObject()
    {
	return changedObject;
    }

    ModelHandlingPluginStateEventTypes type = null;
    IModel[] models = null;
    Object info = null;

    public ModelHandlingPluginStateChangedEvent(Object source, ModelHandlingPlugin<T> plugin, IModel[] models,
	    ModelHandlingPluginStateEventTypes type)
    {
	super(source, plugin);
	this.models = models;
	this.type = type;
    }

    /**
     * Create event with a single model
     * 
     * @param source
     * @param plugin
     * @param model
     * @param type
     */
    public ModelHandlingPluginStateChangedEvent(Object source, ModelHandlingPlugin<T> plugin, T model,
	    ModelHandlingPluginStateEventTypes type)
    {
	super(source, plugin);
	// The array has the model's runtime class as its element type, so storing a model of another
	// class there throws ArrayStoreException.
	models = (IModel[]) Array.newInstance(model.getClass(), 1);
	models[0] = model;
	this.type = type;
    }

    /**
     * Create event with a single Model and some additional info
     * 
     * @param source
     * @param plugin
     * @param model
     * @param type
     * @param info
     */
    public ModelHandlingPluginStateChangedEvent(Object source, ModelHandlingPlugin<T> plugin, T model,
	    ModelHandlingPluginStateEventTypes type, Object info)
    {
	super(source, plugin);
	// Plain IModel array here, unlike the four-argument single-model constructor.
	this.models = new IModel[] { model };
	this.type = type;
	this.info = info;
    }

    @SuppressWarnings("unchecked")
    public T getModel()
    {
	return (T) models[0];
    }

    public IModel[] getModels()
    {
	return models;
    }

    int getNrModels()
    {
	return models.length;
    }

    public ModelHandlingPluginStateEventTypes getType()
    {
	return type;
    }

    public Object getInfo()
    {
	return info;
    }

    /**
     * True when any listed model is an instance of clazz or a subclass of it; false for an empty
     * array.
     */
    public boolean isClassRepresentedInModels(Class<? extends Model> clazz)
    {
	for (IModel iModel : models) {
	    if (clazz.isInstance(iModel)) {
		return true;
	    }
	}
	return false;
    }

    @Override
    public String toString()
    {
	// Throws when the array is empty or the type is null.
	return models[0].getDisplayName() + ":" + type.toString();
    }
}
