package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.redox.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entities that share one set of classification column values. Equality and hash code follow
 * the values, so an instance keyed on a reused array finds the group of its current values.
 */
public class EntityValues
{
    private final Object[] values;
    private final List<Entity> entities = new ArrayList<Entity>();

    /**
     * @param copy true to keep a copy of the values, false to share the given array
     */
    public EntityValues(Object[] values, boolean copy)
    {
        this.values = copy ? values.clone() : values;
    }

    public void addEntity(Entity entity)
    {
        entities.add(entity);
    }

    public List<Entity> getEntities()
    {
        return entities;
    }

    public Object[] getValues()
    {
        return values;
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(values);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof EntityValues && Arrays.equals(values, ((EntityValues) obj).values);
    }
}
