/*
 * Base for entity filters that identify their entity by integer id. Only the id is serialized. The
 * entity reference is transient and, when null, getEntity resolves it lazily by searching the
 * current model for that id. Equality and hashing depend only on the concrete class and the id.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

public abstract class WithIdFilter<T extends Entity>
    implements EntityFilterInterface
{
    protected final int id;
    /**
     * Null after deserialization and until getEntity finds a match.
     */
    protected transient T entity = null;

    protected WithIdFilter(T entity)
    {
        this.id = entity.getId();
        this.entity = entity;
    }

    public void setEntity(T entity)
    {
        this.entity = entity;
    }

    public T getEntity()
    {
        if (entity == null) {
            // With no current model the reference stays null, and the search is retried on the
            // next call.
            SModel root = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (root != null) {
                SModel[] models = root.findAll(SModel.class, Utils.ACCEPT_ALL_FILTER, false);
                entity = getEntity(models);
            }
        }
        return entity;
    }

    public int getId()
    {
        return id;
    }

    @SuppressWarnings("unchecked")
    protected T getEntity(SModel[] models)
    {
        for (int i = 0; i < models.length; ++i) {
            // Returns the match from the first model that has one, cast to T.
            Entity found = models[i].find(id, false);
            if (found != null) {
                return (T)found;
            }
        }
        return null;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // For example, id 7 gives 31*1+7 = 38.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so two different subclasses with the same id are never
        // equal.
        if (getClass() != obj.getClass())
            return false;
        WithIdFilter other = (WithIdFilter)obj;
        if (id != other.id)
            return false;
        return true;
    }

    private static final long serialVersionUID = -5391851848679646896L;
}
