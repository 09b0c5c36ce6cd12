package com.renlerex.saf.plugins.modelfactory;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DateProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.sai.pmi.IBooleanProperty;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDateProperty;
import com.renlerex.sai.pmi.IDoubleProperty;
import com.renlerex.sai.pmi.IModel;
import com.renlerex.sai.pmi.IObjectProperty;
import com.renlerex.sai.pmi.IStringProperty;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * ModelFactory is a PlugIn that is used to create a model that is used to communicate between plugins.
 * This class can be extended to create different kinds of model factories.
 */
public abstract class ModelFactoryPlugin<T extends IModel>
    extends DefaultPlugIn
{
    private T model;

    /**
     * Create a new model
     * @return new model instance
     */
    public abstract T createModel();

    /**
     * Set calculators for the given component.
     *
     * @param component Component that needs calculators.
     */
    public abstract void setCalculators(IComponent component);

    /**
     * Sets the associated model to null if it is the given model and calls close-method of the
     * model (if model!=null). Fires ModelFactoryStateChangedEvent when the associated model changes.
     */
    public void closeModel(T model)
    {
        // The check is by identity. Closing a model that is not current still closes it, but
        // leaves the current model and fires no event.
        boolean isCurrentModel = this.model == model;
        if (isCurrentModel) {
            // The model is cleared, and listeners are notified, before close() runs.
            this.setModel(null);
        }

        if (model != null) {
            model.close();
        }
    }

    /**
     * Set model instance
     * @param model new model
     */
    public void setModel(T model)
    {
        // Setting the current instance again fires nothing. Setting null fires MODEL_SET with a
        // null model.
        if (this.model != model) {
            this.model = model;
            firePlugInStateChangedEvent(
                new ModelFactoryStateChangedEvent(this, this, model, ModelFactoryStateEventTypes.MODEL_SET));
        }

    }

    public T getModel()
    {
        return model;
    }

    @Override
    public ResourceBundle initResources(Locale locale)
    {
        // This plugin supplies no resource bundle.
        return null;
    }

    /**
     * The parent must be an Entity, or the cast throws ClassCastException. The same holds for the
     * other create methods below.
     */
    public IBooleanProperty createBooleanProperty(IComponent parent) {
        return new BooleanProperty((Entity) parent);
    }


    public IDateProperty createDateProperty(IComponent parent) {
        return new DateProperty((Entity) parent);
    }


    public IDoubleProperty createDoubleProperty(IComponent parent) {
        return new DoubleProperty((Entity) parent);
    }

    public IObjectProperty createObjectProperty(IComponent parent) {
        return new ObjectProperty<>((Entity) parent);
    }

    public IStringProperty createStringProperty(IComponent parent) {
        return new StringProperty((Entity) parent);
    }
}
