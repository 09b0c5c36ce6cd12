/*
 * Accepts SEntity objects whose geometry is grouped on a named layer of the current model, with
 * one shared filter per layer name. The name keys a static map that both create methods and
 * readResolve fill, so equal names, null included, resolve to one instance. Matching entities are
 * gathered on the first accept and cached until reset. The static getEntities helper does the
 * gathering for any set of names, and MultiLayerFilter uses it too.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.ObjectStreamException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * Filter for entities on Layer
 */
final class LayerFilter implements EntityFilterInterface
{
    private static final long serialVersionUID = 3146457269263179088L;

    private final String layer;
    /**
     * Transient, so a deserialised filter rebuilds the set on first use.
     */
    private transient Set<SEntity> entities = null;

    private static HashMap<String, LayerFilter> filters = new HashMap<String, LayerFilter>();

    private LayerFilter(String layer) {
        this.layer = layer;
    }

    private LayerFilter(Layer layer)
    {
        this.layer = layer.name.getStringValue();
    }

    private Set<SEntity> getEntities()
    {
        if (entities == null)
        {
            final Set<String> layers = new HashSet<String>();
            layers.add(layer);
            // The model is read only here, so the cached set reflects whichever model was current
            // at the first accept after creation or reset.
            entities = getEntities(ProductModelHandlingPlugin.getInstance().getCurrentModel(), layers);
        }
        return entities;
    }

    /**
     * Scans every Layer of the model, and for each whose name is in layerNames takes the GEntity
     * objects related through Groups and collects those parents that are SEntity objects. The set
     * drops duplicates when several geometries share a parent, and a null model or no matching
     * layer gives an empty set.
     */
    static HashSet<SEntity> getEntities(SModel model, Set<String> layerNames)
    {
        HashSet<SEntity> entities = new HashSet<SEntity>();
        if (model != null)
        {
            final Enumeration<Layer> layers = model.getEntities(Layer.class);
            while (layers.hasMoreElements())
            {
                final Layer layer = layers.nextElement();
                if (layerNames.contains(layer.name.getStringValue()))
                {
                    final SortedSet<GEntity> geoms = layer.getRelated(Groups.class, GEntity.class);
                    for (GEntity gEntity : geoms)
                    {
                        final Item parent = gEntity.getParent();
                        if (parent instanceof SEntity)
                        {
                            entities.add((SEntity)parent);
                        }
                    }
                }
            }
        }
        return entities;
    }

    static void reset()
    {
        // Only caches are cleared here; unlike the container filters, no filter is removed from
        // the map.
        for (LayerFilter filter : filters.values())
        {
            if (filter.entities != null)
                filter.entities = null;
        }
    }

    static LayerFilter create(String layer)
    {
        LayerFilter existing = filters.get(layer);
        if (existing == null)
        {
            existing = new LayerFilter(layer);
            filters.put(layer, existing);
        }
        return existing;
    }
    /**
     * Returns the filter already registered for the name, registering this one if none exists, so
     * deserialisation keeps one filter per layer.
     */
    private Object readResolve() throws ObjectStreamException
    {
        LayerFilter existing = filters.get(layer);
        if (existing == null)
        {
            filters.put(layer, this);
            existing = this;
        }
        return existing;
    }
    public static LayerFilter create(Layer l)
    {
        final String layer = l.name.getStringValue();
        LayerFilter existing = filters.get(layer);
        if (existing == null)
        {
            existing = new LayerFilter(layer);
            filters.put(layer, existing);
        }
        return existing;
    }
    @Override
    public boolean accept(Entity entity)
    {
        if (entity instanceof SEntity)
            return getEntities().contains(entity);
        return false;
    }

    @Override
    public String toString()
    {
        return "LayerFilter [layer=" + layer + "]";
    }

    String getLayer()
    {
        return layer;
    }

    /**
     * Based only on the layer name, consistent with equals and with the map key.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((layer == null) ? 0 : layer.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LayerFilter other = (LayerFilter)obj;
        if (layer == null)
        {
            if (other.layer != null)
                return false;
        }
        else if (!layer.equals(other.layer))
        {
            return false;
        }
        return true;
    }

}
