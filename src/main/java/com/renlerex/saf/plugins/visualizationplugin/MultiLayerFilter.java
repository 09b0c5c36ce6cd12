/*
 * Accepts entities on any of a set of layer names, using LayerFilter's static scan over the model
 * supplied by a replaceable static accessor, which by default returns the current model. The
 * result is computed on the first accept and cached.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.HashSet;
import java.util.Set;

/**
 * Filter for Entities on specified Layers
 */
public class MultiLayerFilter implements EntityFilterInterface
{
    private static final long serialVersionUID = -7776472215277660143L;

    interface ModelAccessor
    {
        SModel getModel();
    }
    private static ModelAccessor modelAccessor = new ModelAccessor()
    {
        @Override
        public SModel getModel()
        {
            return ProductModelHandlingPlugin.getInstance().getCurrentModel();
        }
    };

    private transient Set<SEntity> entities = null;

    /**
     * Layers added after the first accept are not reflected, since adding a name does not clear
     * the cached set.
     */
    private final HashSet<String> layers = new HashSet<String>();
    public boolean addLayer(String layer)
    {
        return layers.add(layer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(Entity entity)
    {
        return getEntities().contains(entity);
    }

    public static void setModelAccessor(ModelAccessor modelAccessor)
    {
        // The accessor is shared by all instances and is only consulted when an instance next
        // computes its set.
        MultiLayerFilter.modelAccessor = modelAccessor;
    }
    public Set<SEntity> getEntities()
    {
        if (entities == null)
        {
            entities = LayerFilter.getEntities(modelAccessor.getModel(), layers);
        }
        return entities;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + this.layers.toString();
    }
}
