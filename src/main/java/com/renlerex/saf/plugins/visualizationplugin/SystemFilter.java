/*
 * Decides whether an entity belongs to a building-services system. One filter per system id is
 * kept in a static map that create, readResolve and reset all share. On first use, accept builds
 * and caches a set: every SEntity reached from the system through Groups relations, plus the
 * coverings related to any of those entities. reset drops filters whose system is missing or
 * deleted and clears every cached set, so the next accept rebuilds from the current model.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;

import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

final class SystemFilter extends WithIdFilter<SSystem>
{
    /**
     * Transient, so a deserialized filter rebuilds this set on first use; reset puts it back to
     * null.
     */
    private transient Set<SEntity> entities = null;
    /**
     * Canonical filters keyed by system id, so equal ids resolve to a single shared instance.
     */
    private static HashMap<Integer, SystemFilter> filters = new HashMap<Integer, SystemFilter>();

    private SystemFilter(SSystem system)
    {
        super(system);
    }

    static SystemFilter create(SSystem system)
    {
        Integer key = system.getId();
        SystemFilter existing = filters.get(key);
        if (existing == null) {
            existing = new SystemFilter(system);
            filters.put(key, existing);
        }
        return existing;
    }

    private Set<SEntity> getEntities()
    {
        if (entities == null) {
            SEntity system = getEntity();
            if (system != null) {
                entities = new HashSet<SEntity>();
                system.getRelated(Groups.class, true, SEntity.class, Integer.MAX_VALUE, entities);
                // Coverings go into a separate set and are merged after the loop, because adding
                // to entities while iterating it would throw ConcurrentModificationException.
                HashSet<SCovering> coverings = new HashSet<SCovering>();
                for (SEntity entity : entities) {
                    entity.getRelated(SCovering.COVERS_ELEMENTS_RELATION, true, SCovering.class,
                            1, coverings);
                }
                if (!coverings.isEmpty()) {
                    entities.addAll(coverings);
                }
            } else {
                // With no resolvable system, an empty set is cached, so accept returns false until
                // reset clears it.
                entities = new TreeSet<SEntity>();
            }
        }
        return entities;
    }

    static void reset()
    {
        // Uses the iterator's remove to drop stale entries during the loop; every filter, kept or
        // dropped, loses its cached set.
        Iterator<SystemFilter> iterator = filters.values().iterator();
        while (iterator.hasNext()) {
            SystemFilter filter = iterator.next();
            SEntity system = filter.getEntity();
            if (system == null || system.isDeleted()) {
                iterator.remove();
            }
            filter.entities = null;
        }

    }

    @Override
    public boolean accept(Entity entity)
    {
        return getEntities().contains(entity);
    }

    @Override
    public String toString()
    {
        return "SystemFilter [" + getEntity() + "]";
    }

    /**
     * Return the already deserialized version of this filter if it already has
     * been deserialized. This is needed to guarantee that identical entity
     * filters always return the same hash code and passes equality test.
     *
     * @return The canonical filter
     * @throws ObjectStreamException
     */
    private Object readResolve()
    throws ObjectStreamException
    {
        // id is autoboxed to the same Integer key that create uses.
        SystemFilter existing = filters.get(id);
        if (existing == null) {
            filters.put(id, this);
            existing = this;
        }
        return existing;
    }

    private static final long serialVersionUID = -7502203093518352304L;
}
