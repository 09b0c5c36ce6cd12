package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;

import java.util.HashSet;

/**
 * Accepts the entities that are directly contained, and sub-object hierarchy
 * of a composite object.
 */
public class MultiContainerFilter implements EntityFilterInterface
{
    private static final long serialVersionUID = -5821943372229805843L;

    /**
     * Holds a snapshot: entities are copied when add runs, so a later reset of a container filter
     * does not change this set.
     */
    private final HashSet<SEntity> entities = new HashSet<SEntity>();
    public void add(ContainerFilter cf)
    {
        entities.addAll(cf.getEntities());
    }
    @Override
    public boolean accept(Entity entity)
    {
        return entities.contains(entity);
    }
}
