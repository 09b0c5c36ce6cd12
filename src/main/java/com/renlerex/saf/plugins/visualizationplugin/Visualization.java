package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.AndFilter;
import com.renlerex.sae.redox.CompositeFilter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.OrFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.media.j3d.BoundingBox;

/**
 * Store for visualization data.
 */
public class Visualization
    extends Entity
    implements Visualizable
{
    /** The current version of the binary stream format. */
    private static final int CURRENT_VERSION_ON_STREAM = 2;

    /**
     * Keeping this fixed lets streams written earlier deserialize. Layout differences are handled
     * in readObject.
     */
    private static final long serialVersionUID = 3690197633423847734L;

    /** Cache for storing model modification time. */
    private static long modelModifiedTime = -1;
    /** Levels for footprints. */
    private Vector<Double> footprintLevels = null;
    /** Simplified visualization entities. */
    private Vector<VisualizationEntity> visualizationEntities = null;
    /** ClipPlanes. */
    private Vector<ClipPlane> clipPlanes = null;
    /** Hide clip planes */
    private boolean hideClipPlanes = false;
    /**
     * The version of this instance on the binary stream.
     * Must remain primitive.
     */
    private int versionOnStream = CURRENT_VERSION_ON_STREAM;
    /** Visibility/selection/highlight information about components. */
    private Vector<VisualizationComponent> components = null;
    /** The filters determining what components are visible in this Visualization. */
    private Collection<EntityFilterInterface> visibleFilters = new ArrayList<EntityFilterInterface>();
    /** The filters determining what components are invisible in this Visualization. */
    private Collection<EntityFilterInterface> invisibleFilters = new ArrayList<EntityFilterInterface>();
    /** The upper bound of the bounding volume of this Visualization. */
    private Point upper = new Point(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    /** The lower bound of the bounding volume of this Visualization. */
    private Point lower = new Point(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

    /**
     * Constructor for empty entity.
     */
    public Visualization()
    {
    }

    /**
     * Copy constructor for visualization. Does not copy meta data (relations and name).
     * 
     * @param visualization The visualization to copy.
     */
    public Visualization(Visualization visualization)
    {
        // Lists are copied into new vectors, but their elements and the filter objects are shared.
        // Bounds are copied by value. Reading the source's components may first convert its legacy
        // relation.
        addFootprintLevels(visualization.getFootprintLevels());
        addVisualizationEntities(visualization.getVisualizationEntities());
        addVisualizationVCs(visualization.getVisualizationComponents());
        addClipPlanes(visualization.getClipPlanes());
        visibleFilters.addAll(visualization.visibleFilters);
        invisibleFilters.addAll(visualization.invisibleFilters);
        lower.set(visualization.lower);
        upper.set(visualization.upper);
        this.hideClipPlanes = visualization.hideClipPlanes;
    }

    /**
     * Reads the components from {@link Visualizes} relation.
     */
    private void readComponentsFromRelation()
    {
        // Do nothing if we have components already
        if (null != components)
        {
            return;
        }
        // Find the Visualizes relation
        Visualizes visualizes = null;
        // The relation is looked up only when Visualizes is among this entity's relation classes.
        Class[] classes = getRelationClasses();
        for (int i = 0; i < classes.length; i++)
        {
            if (classes[i] == Visualizes.class)
            {
                visualizes = findRelation(Visualizes.class);
                break;
            }
        }
        if (visualizes == null || visualizes.isDeleted())
        {
            return;
        }
        // Get visible components
        Set visibleSet = visualizes.getVisibleComponents();
        // An empty visible set in the relation means every element and space of the current model,
        // minus the invisible ones. With no current model, nothing is added.
        if (visibleSet.isEmpty())
        {
            // If the set is empty then all components should be visible
            SModel currentlyActiveModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (currentlyActiveModel != null)
            {
                visibleSet = new HashSet(1001);
                currentlyActiveModel.findAll(SElement.class, visibleSet);
                currentlyActiveModel.findAll(SSpace.class, visibleSet);
                visibleSet.removeAll(visualizes.getInvisibleComponents());
            }
        }
        else
        {
            Set toRemoveSet = visualizes.getInvisibleComponents();
            if (!toRemoveSet.isEmpty())
            {
                // Works on a copy so that removeAll does not alter the set returned by the
                // relation.
                visibleSet = new HashSet(visibleSet);
                visibleSet.removeAll(toRemoveSet);
            }
        }
        // Add the visible components
        addComponents(visibleSet, null);
        // Get highlighted components
        Set highlightedSet = visualizes.getHighlightedComponents();
        if (!highlightedSet.isEmpty())
        {
            if (null == components)
            {
                components = new Vector<VisualizationComponent>(highlightedSet.size());
            }
            Iterator iter = highlightedSet.iterator();
            while (iter.hasNext())
            {
                Entity entity = (Entity)iter.next();
                // Highlighted components are appended as extra entries with the highlight
                // material, and the whole list is then sorted.
                components.add(VisualizationComponent.create(entity,
                    MaterialInfo.HIGHLIGHT_MATERIAL));
            }
        }
        if (components != null)
        {
            Collections.sort(components);
        }
        // Remove the related visualizes
        unrelate(Visualizes.class, getRelated(Visualizes.class));
    }

    /**
     * Returns <tt>true</tt> if the filter format used in this Visualization is up-to-date.
     * 
     * @return <tt>true</tt> if the filter format used in this Visualization is up-to-date
     */
    public boolean isFiltersUptodate()
    {
        // False for instances read from streams without versionOnStream, until the first upgrade.
        return versionOnStream == CURRENT_VERSION_ON_STREAM;
    }

    /**
     * Returns the visualization components of this visualization instance. This method will read the
     * visualization components from the (old) Visualizes relation if needed.
     * 
     * @return The visualization components of this entity. If this entity does not contain any component
     *         an empty collection is returned.
     */
    public Collection<VisualizationComponent> getVisualizationComponents()
    {
        // If this is an old visualization then we need to read the components from relation.
        if (components == null)
        {
            readComponentsFromRelation();
        }
        // If we can return the components do it
        if (components != null)
        {
            return components;
        }
        // Otherwise return empty collection
        return Collections.emptyList();
    }

    /**
     * Returns the levels for elevation contours.
     * 
     * @return The levels for elevations contours. If this entity does not contain any level an empty
     *         collection is returned.
     */
    public Collection<Double> getFootprintLevels()
    {
        // Returns the live vector, so changes made by the caller alter this visualization. The
        // empty fallback is immutable.
        if (footprintLevels != null)
        {
            return footprintLevels;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the simplified representation of elements in this visualization.
     * 
     * @return The simplified representation of elements in this visualization. If empty an empty
     *         collection is returned.
     */
    public Collection<VisualizationEntity> getVisualizationEntities()
    {
        if (visualizationEntities != null)
        {
            return visualizationEntities;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the clipPlanes of the Visualizaton entity.
     * 
     * @return The collection of clipPlanes related to the entity.
     */
    public Collection<ClipPlane> getClipPlanes()
    {
        if (clipPlanes != null)
        {
            return clipPlanes;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * @return Returns the hideClipPlanes.
     */
    public boolean isHideClipPlanes()
    {
        return hideClipPlanes;
    }

    /**
     * @param hideClipPlanes The hideClipPlanes to set.
     */
    public void setHideClipPlanes(boolean hideClipPlanes)
    {
        this.hideClipPlanes = hideClipPlanes;
    }

    /**
     * Returns the components that are are currently visible in this Java3dPlugin. Note that
     * subclassification is applied on the components returned here except for building storeys for which
     * sub classification is not applied.
     * 
     * @param result A collection where the visible components should be collected. The collection will
     *            not be cleared.
     * @see ActiveSubComponentProvider
     */
    public void getVisibleComponents(Collection<SEntity> result)
    {
        SModel model = ProductModelHandlingPlugin.getInstance()
            .getCurrentModel();
        // Upgrades filters from streams older than version 2, once. The instance is changed as a
        // side effect.
        if (this.versionOnStream < 2 && model != null)
        {
            fixOldFilters();
            versionOnStream = 2;
        }
        EntityFilterInterface visibleFilter = getVisibleFilter();
        EntityFilterInterface invisibleOrFilter = getInvisibleFilter();
        Collection<SEntity> cullCollection = new ArrayList<SEntity>();
        if (model != null)
        {
            // An empty invisible list hides nothing. The combined OR filter is consulted only when
            // there is at least one invisible filter.
            boolean isInvisibleFilters = !invisibleFilters.isEmpty();
            Collection<VisualizationComponent> vcs = this.getVisualizationComponents();
            HashSet<Integer> visibleIds = new HashSet<Integer>();
            for (VisualizationComponent vc : vcs)
            {
                if (vc.isVisible())
                {
                    visibleIds.add(vc.getComponentId());
                }
            }
            Enumeration<SEntity> entities = model.getEntities(SEntity.class);
            while (entities.hasMoreElements())
            {
                SEntity entity = entities.nextElement();
                // Precedence per entity: a visible visualization component wins, then the
                // invisible filter hides, then the visible filter shows. Entities matching none of
                // these are not added.
                if (Visualization.isVisualizedClass(entity)) {
                	if (visibleIds.contains(entity.getId())) {
                		result.add(entity);
                	} else if (isInvisibleFilters && invisibleOrFilter.accept(entity)) {
                		cullCollection.add(entity);
                	} else if (visibleFilter.accept(entity)) {
                		result.add(entity);
                	} else {
                		cullCollection.add(entity);
                	}
                }
            }
        }
    }
    
    /**
     * Returns the components that are currently visible in this Java3dPlugin.
     * Note that subclassification is applied on the components returned here
     * except for building storeys for which sub classification is not applied.
     *
     * @param result The map containing the entity -&gt; color mapping. It will not be cleared.
     * @see ActiveSubComponentProvider
     */
    public void getColoredComponens(HashMap<SEntity, MaterialInfo> result) {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (this.versionOnStream < 2 && model != null)
        {
            fixOldFilters();
            versionOnStream = 2;
        }
        if (model != null)
        {
            // Ids are looked up in the current model first, then in each model found under it.
            // Only visible components that resolve to an SEntity get an entry, and a later
            // component for the same entity overwrites the earlier one.
            SModel[] models = model.findAll(SModel.class);
            ArrayList<SEntity> temp = new ArrayList<SEntity>();
            Collection<VisualizationComponent> vcs = this.getVisualizationComponents();
            for (VisualizationComponent vc : vcs)
            {
                if (vc.isVisible())
                {
                	temp.clear();
                	findEntity(model, models, vc, temp);
                	if (!temp.isEmpty()) {
                		MaterialInfo materialInfo = vc.convertToMatrialInfo();
                		result.put(temp.get(0), materialInfo);
                	}
                }
            }
        }
    }

	/**
	 * Stops at the first model that knows the id. Anything found that is not an SEntity is
	 * ignored, leaving result unchanged.
	 */
	private static void findEntity(SModel rooModel, SModel[] models,
			VisualizationComponent vc, Collection<SEntity> result) {
		Integer id = new Integer(vc.getComponentId());
		Entity entity = rooModel.find(id, false);
		for (int i = 0; i < models.length && entity == null; i++) {
			entity = models[i].find(id, false);
		}
		if (entity instanceof SEntity) {
			result.add((SEntity) entity);
		}
	}

    /**
     * Returns the visible filter.
     * 
     * @return The visible filter.
     */
    private EntityFilterInterface getVisibleFilter()
    {
        EntityFilterInterface visibleFilter;
        int size = visibleFilters.size();
        // A single filter is returned as is, so the bounding box is not applied in that case.
        if (size == 1)
        {
            visibleFilter = visibleFilters.iterator().next();
        }
        else
        {
            // Collect the filters used for adding and removing entities
            OrFilter visibleModelFilter = new OrFilter();
            OrFilter visibleOtherFilter = new OrFilter();
            for (EntityFilterInterface filter : visibleFilters)
            {
                // Model and component filters are OR-ed together, and all other filters go into a
                // second OR. An entity must pass both groups, plus the bounding box when one is
                // returned.
                if (filter instanceof ModelFilter || filter instanceof ComponentFilter)
                {
                    visibleModelFilter.addFilter(filter);
                }
                else
                {
                    visibleOtherFilter.addFilter(filter);
                }
            }
            // Combine
            visibleFilter = new AndFilter();
            ((AndFilter)visibleFilter).addFilter(visibleModelFilter);
            BoundingBoxFilter bbf = BoundingBoxFilter.getBoundingBoxFilter(this.lower, this.upper);
            if(bbf != null){
                ((AndFilter)visibleFilter).addFilter(bbf);           	
            }
            ((AndFilter)visibleFilter).addFilter(visibleOtherFilter);
            visibleFilter = FilterOptimizer.optimize((CompositeFilter)visibleFilter);
        }
        return visibleFilter;
    }

    /**
     * Returns the invisible filter.
     * 
     * @return The invisible filter.
     */
    private EntityFilterInterface getInvisibleFilter()
    {
        // OR of all invisible filters. No bounding box is applied to the hidden side.
        OrFilter invisibleFilter = new OrFilter();
        for (EntityFilterInterface filter : invisibleFilters)
        {
            invisibleFilter.addFilter(filter);
        }
        return FilterOptimizer.optimize(invisibleFilter);
    }

    /**
     * Adds components to this visualization.
     * <p>
     * Note this will completely replace previous saved filters and info.
     * 
     * @param visible The visible components.
     * @param invisible The invisible components. Could be <b>null</b> but also could contain the same
     *            components as visible.
     */
    public void addComponents(Collection<? extends IComponent> visible,
        Collection<? extends IComponent> invisible)
    {
        prepareFilters(visible, invisible);
    }

    /**
     * Does nothing.
     * 
     * @param selected The selected components.
     * @deprecated Use {@link #addComponents(Collection, Collection)} instead Do not call this anymore.
     */
    @Deprecated
    public void addSelectedComponents(Collection<? extends IComponent> selected)
    {
    }

    /**
     * Gets the components in an instance of given class. Goes through all the components in given model
     * and resolves the object by using the identification type and checks if it is instance of given
     * class. If it is it is put in the result set.
     * 
     * @param <T> The type of component.
     * @param modelComponents The components which contain all the entities both visible and invisible.
     * @param clazz The class of structure.
     * @param identType The identification type how to result an instance.
     * @param result The found instances are added in this set.
     */
    private static <T extends Entity> void getComponents(
        HashMap<SModel, ArrayList<IComponent>> modelComponents, Class<T> clazz,
        IdentificationType identType, HashSet<T> result)
    {
        // Collects, per model, the distinct clazz instances that the components resolve to through
        // identType.
        for (SModel model : modelComponents.keySet())
        {
            // Retrieve all instances from the model.
            T[] allValues = model.findAll(clazz);
            if (allValues.length > 0)
            {
                HashSet<T> values = new HashSet<T>();
                for (IComponent component : modelComponents.get(model))
                {
                    // Get the object from the component.
                    Object site = identType.getValue((Entity)component);
                    if (clazz.isInstance(site) && values.add((T)site))
                    {
                        // Early exit: once as many distinct instances are found as the model has
                        // (for example, all 3 storeys), the remaining components are skipped.
                        if (values.size() == allValues.length)
                        {
                            // We have found already all existing components.
                            break;
                        }
                    }
                }
                result.addAll(values);
            }
        }
    }

    /**
     * Retrieves all the model objects which the given component belongs to.
     * 
     * @param entities The components.
     * @return The list of models fused by their identification.
     */
    private static HashMap<SModel, ArrayList<IComponent>> getComponentsInModels(
        Collection<? extends IComponent> entities)
    {
        HashMap<SModel, ArrayList<IComponent>> map = new HashMap<SModel, ArrayList<IComponent>>();
        for (IComponent c : entities)
        {
            // Space boundaries take no part in filters. Components whose model is not an SModel
            // are dropped as well.
            if (c instanceof SSpaceBoundary)
            {
                continue;
            }
            IModel model = c.getIModel();
            if (model instanceof SModel)
            {
                SModel sModel = (SModel)model;
                ArrayList<IComponent> list = map.get(sModel);
                if (list == null)
                {
                    list = new ArrayList<IComponent>();
                    map.put(sModel, list);
                }
                list.add(c);
            }
        }
        return map;
    }

    /**
     * Collects the models, structures, classes and layers of the given components in the containers.
     * 
     * @param containers The containers where the found items are put.
     * @param visualizationComponents The optional collection where components with a non-default
     *            material are put.
     * @param entities The components.
     * @param bb The optional bounding box that is extended with the bounds of the components.
     */
    private void collect(Containers containers, Collection<VisualizationComponent> visualizationComponents,
        Collection<? extends IComponent> entities, BoundingBox bb)
    {
        HashMap<SModel, ArrayList<IComponent>> modelComponents = getComponentsInModels(entities);
        containers.models.addAll(modelComponents.keySet());
        HashSet<Layer> layerObjects = new HashSet<Layer>();
        getComponents(modelComponents, SSite.class, IdentificationType.SITE, containers.sites);
        getComponents(modelComponents, SBuilding.class, IdentificationType.BUILDING, containers.buildings);
        getComponents(modelComponents, SBuildingStorey.class, IdentificationType.STOREY, containers.storeys);
        getComponents(modelComponents, SSystem.class, IdentificationType.SYSTEM, containers.systems);
        getComponents(modelComponents, Layer.class, IdentificationType.LAYER, layerObjects);
        for (Layer layer : layerObjects)
        {
            String layerName = layer.name.getStringValue();
            // Layers with a null or empty name get no filter.
            if (layerName != null && layerName.length() > 0)
            {
                containers.layers.add(layerName);
            }
        }
        Point lower = new Point();
        Point upper = new Point();
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        for (IComponent component : entities)
        {
            // Every component must be an SEntity; any other kind fails with a ClassCastException.
            SEntity entity = (SEntity)component;
            if (entity instanceof SSpaceBoundary)
            {
                continue;
            }
            // Only the visible side passes a box. Bounds come from the scene model and widen the
            // box corner by corner.
            if (bb != null)
            {
                sm.getBounds(component, lower, upper);
                bb.combine(lower);
                bb.combine(upper);
            }
            // Coverings also add their system to the containers.
            if (entity instanceof SCovering)
            {
                SSystem system = entity.getSystem();
                if (system != null)
                {
                    containers.systems.add(system);
                }
            }
            containers.classes.add(entity.getClass());
            if (visualizationComponents != null)
            {
                // Remember components whose current material differs from their own one
                MaterialInfo app = getNonDefaultMaterialInfo(entity);
                if (app != null)
                {
                    VisualizationComponent visualizationComponent = VisualizationComponent.create(entity, app);
                    visualizationComponents.add(visualizationComponent);
                }
            }
        }
    }

    /**
     * Returns the material currently shown for the entity if it differs from the entity's own material.
     * 
     * @param entity The entity.
     * @return The current material, or <code>null</code> if it is the default one or not known.
     */
    private MaterialInfo getNonDefaultMaterialInfo(SEntity entity)
    {
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        MaterialInfo currentMat = sm.getMaterialInfo(entity);
        MaterialInfo defaultMat = entity.getMaterialInfo();
        // A component with no shown material yields null and is not recorded.
        if (currentMat != null && !currentMat.equals(defaultMat))
        {
            return currentMat;
        }
        return null;
    }

    /**
     * Container for collecting entities.
     */
    private static final class Containers
    {
        /** The models which will be in the filter. */
        private final HashSet<SModel> models = new HashSet<SModel>();
        /** The sites which will be in the filter. */
        private final HashSet<SSite> sites = new HashSet<SSite>();
        /** The buildings which will be in the filter. */
        private final HashSet<SBuilding> buildings = new HashSet<SBuilding>();
        /** The storeys which will be in the filter. */
        private final HashSet<SBuildingStorey> storeys = new HashSet<SBuildingStorey>();
        /** The system which will be in the filter. */
        private final HashSet<SSystem> systems = new HashSet<SSystem>();
        /** The classes which will be in the filter. */
        private final HashSet<Class<? extends SEntity>> classes = new HashSet<Class<? extends SEntity>>();
        /** The layers which will be in the filter. */
        private final HashSet<String> layers = new HashSet<String>();

        /**
         * Removes the items which are also in <code>other</code> from all the collections.
         * 
         * @param other The other collections used for <code>removeAll()</code>.
         */
        private void removeAll(Containers other)
        {
            buildings.removeAll(other.buildings);
            classes.removeAll(other.classes);
            layers.removeAll(other.layers);
            models.removeAll(other.models);
            sites.removeAll(other.sites);
            storeys.removeAll(other.storeys);
            systems.removeAll(other.systems);
        }

        /**
         * Creates individual filters for items in this container.
         * 
         * @param filters The filters will be put in this list.
         */
        private void createFilters(Collection<EntityFilterInterface> filters)
        {
            addModelFilters(models, filters);
            addContainerFilters(buildings, filters);
            addContainerFilters(sites, filters);
            addStoreyFilters(storeys, filters);
            addClassFilter(classes, filters);
            addLayerFilter(layers, filters);
            addSystemFilters(systems, filters);
        }

        /**
         * Optimize this container by removing unnecessary entities.
         */
        private void optimize()
        {
            // Optimize if there are whole models that can be filtered each other
            for (SModel model : models)
            {
                // A model filter already covers these, so keeping them would only duplicate it.
                // Classes and layers are kept.
                sites.removeAll(Arrays.asList(model.findAll(SSite.class)));
                buildings.removeAll(Arrays.asList(model.findAll(SBuilding.class)));
                storeys.removeAll(Arrays.asList(model.findAll(SBuildingStorey.class)));
                systems.removeAll(Arrays.asList(model.findAll(SSystem.class)));
            }
        }

        private static void addSystemFilters(HashSet<SSystem> systems,
            Collection<EntityFilterInterface> filters)
        {
            for (SSystem e : systems)
            {
                filters.add(SystemFilter.create(e));
            }
        }

        /**
         * Adds a layer filter for each layer.
         * 
         * @param layers The layers.
         * @param filters The filters.
         */
        private static void addLayerFilter(HashSet<String> layers,
            Collection<EntityFilterInterface> filters)
        {
            for (String e : layers)
            {
                filters.add(LayerFilter.create(e));
            }
        }

        /**
         * Adds a class filter for each class.
         * 
         * @param classes The classes.
         * @param filters The filters.
         */
        private static void addClassFilter(HashSet<Class<? extends SEntity>> classes,
            Collection<EntityFilterInterface> filters)
        {
            for (Class<? extends SEntity> e : classes)
            {
                filters.add(ClassFilter.create(e));
            }
        }

        /**
         * Adds a model filter for each model.
         * 
         * @param models The models.
         * @param filters The filters.
         */
        private static void addModelFilters(HashSet<SModel> models,
            Collection<EntityFilterInterface> filters)
        {
            for (SModel e : models)
            {
                filters.add(ModelFilter.create(e));
            }
        }

        /**
         * Adds container filter for all the containers.
         * 
         * @param containers The containers.
         * @param filters The filters.
         */
        private static void addContainerFilters(HashSet<? extends SEntity> containers,
            Collection<EntityFilterInterface> filters)
        {
            for (SEntity e : containers)
            {
                filters.add(ContainerFilter.create(e));
            }
        }

        /**
         * Adds a storey filter for each storey.
         * 
         * @param storeys The storeys.
         * @param filters The filters.
         */
        private static void addStoreyFilters(HashSet<SBuildingStorey> storeys,
            Collection<EntityFilterInterface> filters)
        {
            for (SBuildingStorey e : storeys)
            {
                filters.add(BuildingStoreyFilter.create(e));
            }
        }
    }

    /**
     * Prepares the filters.
     * <p>
     * The parameter set will be completely replaced if it does not contains all the entities which are
     * specified in the <code>invisible</code>.
     * 
     * @param visibleComponents The entities in this set will be created.
     * @param invisibleComponents The optional invisible components which will be filtered out.
     */
    private void prepareFilters(Collection<? extends IComponent> visibleComponents,
        Collection<? extends IComponent> invisibleComponents)
    {
        // Replaces all previous filters and components. collect then refills components with the
        // visible entities whose shown material differs from their own.
        visibleFilters.clear();
        invisibleFilters.clear();
        if (this.components != null)
        {
            this.components.clear();
        }
        else
        {
            this.components = new Vector<VisualizationComponent>();
        }
        // Gather entities in containers first
        Containers visible = new Containers();
        Containers invisible = new Containers();
        // Start with an inverted box (lower at +MAX, upper at -MAX) so that the first combined
        // component bounds replace both corners.
        lower.set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        upper.set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        BoundingBox visibleBB = new BoundingBox(lower, upper);
        this.collect(visible, components, visibleComponents, visibleBB);
        double sceneRadius = Java3dPlugin.getInstance().getSceneModel().getBounds().getRadius();
        visibleBB.getLower(lower);
        visibleBB.getUpper(upper);
        // Diagonal of the visible components relative to the scene radius. For example, a 4-unit
        // diagonal in a scene of radius 50 gives 0.08, which is below 0.2, so the box is kept and
        // later AND-ed into the visible filter.
        double radiusRatio = lower.distance(upper)/sceneRadius;
        boolean useBoundingBoxFilter = radiusRatio < 0.2;
        // For spread-out selections the bounds are widened to the full range, the same as the
        // field initializers.
        if(!useBoundingBoxFilter){
        	// Reset both bounds.
        	lower.set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        	upper.set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        }
        if (invisibleComponents != null)
        {
            this.collect(invisible, null, invisibleComponents, null);
        }
        // Items found on both sides end up only on the visible side.
        invisible.removeAll(visible);
        visible.removeAll(invisible);
        // If the visible set contains the whole model then optimize the filters and remove all unnecessary
        // entities.
        visible.optimize();
        invisible.optimize();
        visible.createFilters(visibleFilters);
        invisible.createFilters(invisibleFilters);
        // Collect the leftovers
        ArrayList<ComponentFilter> componentFilters = new ArrayList<ComponentFilter>();
        // Built after createFilters so that getVisibleFilter already reflects the container
        // filters. Components those filters do not accept get a ComponentFilter of their own.
        boolean isComponentFilter = createComponentFilterOfLeftovers(visibleComponents,
            this.getVisibleFilter(), componentFilters);
        visibleFilters.addAll(componentFilters);
        componentFilters.clear();
        isComponentFilter |= createComponentFilterOfLeftovers(invisibleComponents,
            this.getInvisibleFilter(), componentFilters);
        invisibleFilters.addAll(componentFilters);
        // If there are more filters than the visible components then just remove all filters and fall back
        // to the old way.
        int nrFilters = visibleFilters.size() + invisibleFilters.size();
        // Fallback example: 3 visible components that produced 5 filters are replaced by one
        // ComponentFilter listing them, and the invisible filters are dropped. This is not applied
        // while the bounding box is in use.
        if ((!useBoundingBoxFilter && nrFilters > visibleComponents.size()))
        {
            visibleFilters.clear();
            invisibleFilters.clear();
            visibleFilters.add(ComponentFilter.create(visibleComponents));
            isComponentFilter = false;
        }
        // Optimize the visible filter
        else if (!isComponentFilter)
        {
            // If there's no elements in the invisible filter which matters then we can replace the visible
            // with Accept All filter.
            boolean replaceWithAcceptAll = true;
            for (EntityFilterInterface filter : invisibleFilters)
            {
                if (filter instanceof ModelFilter || filter instanceof ContainerFilter
                    || filter instanceof SystemFilter)
                {
                    replaceWithAcceptAll = false;
                }
            }
            if (replaceWithAcceptAll)
            {
                visibleFilters.clear();
                visibleFilters.add(Utils.ACCEPT_ALL_FILTER);
            }
        }
    }

    /**
     * Creates component filter of the elements that are not accepted with the filter.
     * <p>
     * This method can be called with <code>null</code> set.
     * 
     * @param set The optional set of components.
     * @param filter The filter.
     * @param componentFilters The filters created from the set.
     * @return <code>true</code> if any components were put in a filter, <code>false</code> otherwise.
     */
    private boolean createComponentFilterOfLeftovers(Collection<? extends IComponent> set,
        EntityFilterInterface filter, ArrayList<ComponentFilter> componentFilters)
    {
        boolean isComponentFilter = false;
        // Collect additional components not accepted with the filters
        if (set != null)
        {
            // Collect components not accepted by the filters
            HashSet<SEntity> components = new HashSet<SEntity>();
            for (IComponent component : set)
            {
                // Each component is cast to Entity and, when collected, to SEntity. Duplicates
                // collapse in the set.
                if (!filter.accept((Entity)component))
                {
                    isComponentFilter = true;
                    components.add((SEntity)component);
                }
            }
            // Create component filter out of this
            if (isComponentFilter)
            {
                componentFilters.add(ComponentFilter.create(components));
            }
        }
        return isComponentFilter;
    }

    /**
     * Adds footPrintLevels to the collection of levels of this entity. If parameters is empty do
     * nothing.
     * 
     * @param levels the levels to be added. Not null.
     */
    public void addFootprintLevels(Collection<Double> levels)
    {
        if (!levels.isEmpty())
        {
            if (null == footprintLevels)
            {
                footprintLevels = new Vector<Double>(levels);
            }
            else
            {
                footprintLevels.addAll(levels);
            }
        }
    }

    /**
     * Adds visualizationEntities to the collection of visualization entities of this entity. If
     * parameters is empty do nothing.
     * 
     * @param newEntities the levels to be added. Not null.
     */
    public void addVisualizationEntities(Collection<VisualizationEntity> newEntities)
    {
        if (!newEntities.isEmpty())
        {
            if (null == visualizationEntities)
            {
                visualizationEntities = new Vector<VisualizationEntity>(newEntities);
            }
            else
            {
                visualizationEntities.addAll(newEntities);
            }
        }
    }

    /**
     * Adds visualizationComponents to the collection of visualization components of this entity. If
     * parameters is empty do nothing.
     * 
     * @param newComponents the visualization components to be added. Not null.
     */
    private void addVisualizationVCs(Collection<VisualizationComponent> newComponents)
    {
        if (!newComponents.isEmpty())
        {
            if (null == components)
            {
                components = new Vector<VisualizationComponent>(newComponents);
            }
            else
            {
                components.addAll(newComponents);
            }
        }
    }

    /**
     * Adds a map of components to the collection of visualization components of this entity. This methods
     * should only be called by legacy plugins.
     * 
     * @param newComponents the map of visualization components to be added. Not null.
     */
    public void addVisualizationVCs(HashMap<SEntity, MaterialInfo> newComponents)
    {
        if (!newComponents.isEmpty())
        {
            if (null == components)
            {
                components = new Vector<VisualizationComponent>();
            }
            for (SEntity entity : newComponents.keySet())
            {
                MaterialInfo mat = newComponents.get(entity);
                // Entries with a null material are skipped.
                if (mat != null)
                {
                    components.add(VisualizationComponent.create(entity, mat));
                }
            }
        }
    }

    /**
     * Sets the clipPlanes to this entity. It clears the existing plans before the new ones will be
     * added.
     * 
     * @param planes the planes to be added.
     */
    public void setClipPlanes(Collection<ClipPlane> planes)
    {
        // Passing the collection returned by getClipPlanes clears it before it is re-added,
        // leaving no planes.
        if (clipPlanes != null)
        {
            clipPlanes.clear();
        }

        addClipPlanes(planes);
    }

    /**
     * Adds clipPlanes to the collection of planes of this entity.
     * 
     * @param newPlanes the levels to be added.
     */
    public void addClipPlanes(Collection<ClipPlane> newPlanes)
    {
        if (!newPlanes.isEmpty())
        {
            if (null == clipPlanes)
            {
                clipPlanes = new Vector<ClipPlane>(newPlanes);
            }
            else
            {
                clipPlanes.addAll(newPlanes);
            }
        }
    }

    /**
     * Converts the old visualization components into filters.
     */
    private void convertOldVisualizationComponentsToFilters()
    {
        // Requires a current model and non-null components.
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        SModel[] models = model.findAll(SModel.class);
        Collection<SEntity> visibleComponents = new HashSet<SEntity>();
        Vector<VisualizationComponent> nonStandardComponents = new Vector<VisualizationComponent>();
        Iterator<VisualizationComponent> iterator = components.iterator();
        while (iterator.hasNext())
        {
            VisualizationComponent vc = iterator.next();
            if (vc.isVisible())
            {
                // Only the models found under the current model are searched. The first hit
                // decides, and a visible id found in none of them is dropped.
                for (int i = 0; i < models.length; i++)
                {
                    int id = vc.getComponentId();
                    SEntity found = (SEntity)models[i].find(id, false);
                    if (found != null)
                    {
                        // The component was visible with non standard material?
                        MaterialInfo mat = vc.convertToMatrialInfo();
                        MaterialInfo defMat = found.getMaterialInfo();
                        // A default material means a plain visible component handled by the
                        // filters. Otherwise the entry is kept as a component so that its material
                        // overrides the filters.
                        if (mat.equals(defMat))
                        {
                            visibleComponents.add(found);
                        }
                        else
                        {
                            nonStandardComponents.add(vc);
                        }
                        break;
                    }
                }
            }
        }
        Collection<SEntity> invisibleComponents = new ArrayList<SEntity>();
        Enumeration<SEntity> comps = model.getEntities(SEntity.class);
        while (comps.hasMoreElements())
        {
            SEntity entity = comps.nextElement();
            // Every other entity with geometry, except space boundaries, is treated as invisible.
            if (!(entity instanceof SSpaceBoundary) && !visibleComponents.contains(entity)
                && entity.getGeometry() != null)
            {
                invisibleComponents.add(entity);
            }
        }
        prepareFilters(visibleComponents, invisibleComponents);
        // Put in the non standard components which will override our default filter solution.
        this.components.clear();
        this.components.addAll(nonStandardComponents);
    }

    /**
     * Write the Visualization to an object stream.
     * 
     * @param oos The stream to write to.
     * @throws java.io.IOException if writing the stream fails.
     */
    private void writeObject(ObjectOutputStream oos)
        throws IOException
    {
        // Brings legacy state up to date before writing: reads the old relation, converts bare
        // components into filters when no filters exist, and upgrades the version. The written
        // versionOnStream is therefore never below 2.
        if (this.components == null)
        {
            readComponentsFromRelation();
        }
        else if (!this.components.isEmpty() && visibleFilters.isEmpty())
        {
            // The visualization was constructed with old components.
            convertOldVisualizationComponentsToFilters();
        }
        // Fix the old filters
        if (this.versionOnStream < 2)
        {
            fixOldFilters();
            this.versionOnStream = 2;
        }
        oos.defaultWriteObject();
    }

    /**
     * Re-evaluates the stored filters against every visualized entity of the current model and,
     * when needed, rebuilds them from the resulting visible and invisible sets. Requires a current
     * model. Invisible filters take precedence over visible ones.
     */
    private void fixOldFilters()
    {
        EntityFilterInterface visibleFilter = getVisibleFilter();
        EntityFilterInterface invisibleFilter = getInvisibleFilter();
        // A rebuild is needed when the only visible filter is a ComponentFilter, or when an
        // opening passes the visible filter.
        boolean update = visibleFilters.size() == 1
            && visibleFilters.iterator().next() instanceof ComponentFilter;
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        HashSet<SEntity> visible = new HashSet<SEntity>();
        HashSet<SEntity> invisible = new HashSet<SEntity>();
        Enumeration<SEntity> entities = model.getEntities(SEntity.class);
        while (entities.hasMoreElements())
        {
            SEntity entity = entities.nextElement();
            if (!Visualization.isVisualizedClass(entity)) {
            	continue;
            } else if (invisibleFilter.accept(entity)) {
            	invisible.add(entity);
            }else if (visibleFilter.accept(entity))
            {
                if (entity instanceof SOpening)
                {
                    // Openings cause problems
                    update = true;
                    if (isVisibleOpening((SOpening)entity))
                    {
                        visible.add(entity);
                    }
                    else
                    {
                        invisible.add(entity);
                    }
                }
                else
                {
                    visible.add(entity);
                }
            }
            else
            {
                invisible.add(entity);
            }
        }
        if (update)
        {
            // Update filters: override old results but add old components
            Vector<VisualizationComponent> tmpComponents = this.components;
            // prepareFilters clears and refills components. Nulling the field first makes it build
            // a new vector, so the original components survive and are restored afterwards.
            this.components = null;
            prepareFilters(visible, invisible);
            this.components = tmpComponents;
        }
    }

    private static boolean isVisualizedClass(SEntity entity) {
		// Supported classes and sites count only when they have geometry. Any other entity counts
		// only when it is a PDF entity.
		if (FilteringPlugin.isSupportedClass(entity.getClass())
				|| entity instanceof SSite) {
			return entity.getGeometry() != null;
		}
		return PdfUtils.isPdfEntity(entity);
	}

    /**
     * An opening is shown only when it has a filling element whose geometry is absent or is the
     * same object as the opening's geometry, and its extrusion route is not a single segment
     * longer than 5000 units.
     */
    private boolean isVisibleOpening(SOpening opening)
    {
        // An opening without a filling element is considered hidden.
        boolean visible;
        SortedSet<Item> set = opening.getRelated(SFills.class, false);
        if (set.isEmpty())
        {
            visible = false;
        }
        else
        {
            // Only the first filling element of the sorted set is checked.
            SEntity myFillingEntity = (SEntity)set.first();
            GEntity myFillingEntityGeom = myFillingEntity.getGeometry();
            // Reference comparison: the same geometry instance, not merely equal geometry.
            if (myFillingEntityGeom != null && myFillingEntityGeom != opening.getGeometry())
            {
                // If opening has own geometry and it doesn't match the filling element's geometry,
                // we suspect it to be a temporary opening and don't display it.
                visible = false;
            }
            else
            {
                // Hide the opening if its extrusion route is very long.
                visible = true;
                Extrusion ext = GeomUtils.getGeometry(opening, Extrusion.class);
                if (ext != null)
                {
                    Point[] route = ext.route.getOuterCurve();
                    // Compares squared distance. 25000000 is 5000 squared, so a two-point route
                    // longer than 5000 hides the opening.
                    if (route.length == 2 && route[0].distanceSquared(route[1]) > 25000000.0)
                    {
                        visible = false;
                    }
                }
            }
        }
        return visible;
    }

    /**
     * Read the Visualization from an object stream.
     * 
     * @param ois The stream to read from.
     * @throws ClassNotFoundException if deserializing the object fails.
     * @throws IOException if reading the stream fails.
     */
    @SuppressWarnings ("unchecked")
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException,
            IOException
    {
        // Read the fields.
        ObjectInputStream.GetField gf = ois.readFields();
        // Each field is read only when the stream's class descriptor has it, so streams with an
        // older field layout still load.
        ObjectStreamClass osc = gf.getObjectStreamClass();
        // Assign the deserialized values to the fields.
        if (osc.getField("footprintLevels") != null)
            this.footprintLevels = (Vector<Double>)gf.get("footprintLevels", null);
        if (osc.getField("visualizationEntities") != null)
            this.visualizationEntities = (Vector<VisualizationEntity>)gf.get("visualizationEntities", null);
        if (osc.getField("clipPlanes") != null) this.clipPlanes = (Vector<ClipPlane>)gf.get("clipPlanes",
            null);
        if (osc.getField("visibleFilters") != null)
        {
            this.visibleFilters = (Collection<EntityFilterInterface>)gf.get("visibleFilters", null);
            this.invisibleFilters = (Collection<EntityFilterInterface>)gf.get("invisibleFilters", null);
        }
        // Newer streams store components as a Vector. Older ones store a HashSet named
        // visualizationComponents, which is mapped entry by entry and sorted like the list built
        // by readComponentsFromRelation.
        if (osc.getField("components") != null)
        {
            this.components = (Vector<VisualizationComponent>)gf.get("components", null);
        }
        else if (osc.getField("visualizationComponents") != null)
        {
            HashSet<VisualizationComponent> oldComponents = (HashSet<VisualizationComponent>)gf.get(
                "visualizationComponents", null);
            if (oldComponents != null && !oldComponents.isEmpty())
            {
                components = new Vector<VisualizationComponent>(oldComponents.size());
                for (VisualizationComponent vc : oldComponents)
                {
                    components.add(VisualizationComponent.getMappedVisualizationComponent(vc));
                }
                Collections.sort(components);
            }
        }
        // Streams written without this field leave versionOnStream at the int default 0, because
        // field initializers do not run on deserialization. The first call to
        // getVisibleComponents, getColoredComponens or writeObject then upgrades the filters.
        if (osc.getField("versionOnStream") != null)
            this.versionOnStream = gf.get("versionOnStream", 0);
        // gf.get returns null when the stream has no such field. Both bounds are then reset below.
        this.lower = (Point)gf.get("lower", null);
        this.upper = (Point)gf.get("upper", null);
        // Streams without filter fields give null here. Both lists are replaced so that later code
        // can iterate them without null checks.
        if (visibleFilters == null)
        {
            visibleFilters = new ArrayList<EntityFilterInterface>();
            invisibleFilters = new ArrayList<EntityFilterInterface>();
        }
        // Only lower is tested, but both bounds are reset to the widest box, matching the field
        // initializers.
        if (lower == null)
        {
            upper = new Point(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
            lower = new Point(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        }
        // Optional.
        if (osc.getField("hideClipPlanes") != null)
            this.hideClipPlanes = gf.get("hideClipPlanes", false);
    }

    @Override
    public void visualize(VisualizationInterface vInterface)
    {
        vInterface.visualize(this);
    }

    /**
     * @deprecated Do not call this anymore
     */
    @Deprecated
    public Collection<VisualizationComponent> getSelectedComponents()
    {
        return Collections.emptyList();
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void getSelectedComponents(Collection<SEntity> result)
    {
        // Do nothing
    }
}
