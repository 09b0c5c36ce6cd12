/*
 * Shows product-model entities as a tree table arranged by containment: the root lists models
 * (grouped under category nodes when a model has categories), each model lists its sites, or else
 * buildings, or else storeys, plus class nodes for top-level groups and for products with no
 * parent. Container nodes follow one relation (SContains or SDecomposes) to list buildings,
 * storeys and one class node per entity class, and class nodes list that class's direct instances,
 * nesting further containers for spaces and decomposed elements. In selection mode each level is
 * pruned to the inherited components collection. RootNode.getChildren sets the isOpenings flag
 * that addOpeningsToCollection reads, and the static CONTAINED and PARTS sets are scratch buffers
 * shared by every node and cleared before each use.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SZone;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTree;
import javax.swing.event.ListSelectionListener;

/**
 * A containment tree.
 *
 */
public class ContainmentTree extends HierarchyTree
{
    private static final long serialVersionUID = 1L;
    /**
     * Lazily built cache of the components that have a non-empty SDecomposes relation; null means
     * it must be rebuilt, and setComponents resets it to null.
     */
    private HashSet<SEntity> decomposableEntities;
    /**
     * Decides whether addOpeningsToCollection does anything; recomputed each time the root's
     * children are built, from the selected components in selection mode or from the current model
     * otherwise.
     */
    private boolean isOpenings = false;

    /**
     * Construct a containment tree.
     *
     * @param selection Whether this is for displaying the selection.
     * @param listener Selection listener.
     */
    public ContainmentTree(boolean selection, ListSelectionListener listener)
    {
        super(selection, listener);
        // The renderer field's initializer runs right after super returns and before this body, so
        // renderer is already non-null on the next line.
        setRoot(new RootNode());
        setObjectTreeCellRenderer(renderer);
    }

    @Override
    Collection<Hyperlink> getCurrentHyperlinks()
    {
        // A set, so a hyperlink reached from several selected rows is returned once; rows whose
        // node holds a class, category or other non-Entity object add nothing.
        HashSet<Hyperlink> filters = new HashSet<Hyperlink>();
        int[] rows = getSelectedRows();
        HyperlinkPlugin hp = HyperlinkPlugin.getInstance();
        for (int i = 0; i < rows.length; ++i)
        {
            IObjectTreeTableNode node =
                (IObjectTreeTableNode) getValueAt(rows[i], 0);
            Object userObject = node.getUserObject();
            if (userObject instanceof Entity)
            {
                Entity p = (Entity) userObject;
                hp.collectHyperlinks(p, filters);
            }
        }
        return filters;
    }

    @Override
    Collection<HyperlinkFilter<Item>> getSelectedFilters()
    {
        // The result does not depend on the selection: it always holds just the fixed filter
        // instance.
        HashSet<HyperlinkFilter<Item>> filters =
            new HashSet<HyperlinkFilter<Item>>();
        filters.add(HyperlinkFilter.FixedFilter.INSTANCE);
        return filters;
    }

    @Override
    public void setComponents(Collection components)
    {
        super.setComponents(components);
        // Clear decomposable entities -hashset
        decomposableEntities = null;
    }

    /**
     * Membership test against the cached set, so an entity that is not in components counts as not
     * decomposable even when it has an SDecomposes relation; the cache is filled on the first call
     * after construction or after setComponents.
     */
    private boolean isDecomposable(Object object)
    {
        if (decomposableEntities == null)
        {
            decomposableEntities = new HashSet<SEntity>();
            // Locked on components like the node getChildren methods, so the collection is not
            // iterated while another thread holding the same lock changes it.
            synchronized (this.components)
            {
                // Fill hashset with decomposable entities if not filled already
                for (Object c : this.components)
                {
                    if (c instanceof SEntity)
                    {
                        SDecomposes relation =
                            ((SEntity) c).findRelation(SDecomposes.class);
                        if (!relation.isEmpty())
                        {
                            decomposableEntities.add((SEntity) c);
                        }
                    }
                }
            }
        }
        return decomposableEntities.contains(object);
    }

    /**
     * Class nodes and group-class nodes hold a Class as user object, so their label is swapped for
     * the localized class name before the standard item rendering runs.
     */
    private ItemTreeCellRenderer renderer = new ItemTreeCellRenderer()
    {
        private static final long serialVersionUID = 1L;
        // User object of the most recently rendered cell; getToolTipText reads it, so the tooltip
        // reflects the last render call rather than a given row.
        private Object userObject;

        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                Object value,
                boolean selected,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus)
        {
            userObject = ((IObjectTreeTableNode) value).getUserObject();
            if (value instanceof ClassNode || value instanceof GroupClassNode)
            {
                value = SEntity.getLocalizedClassName((Class) userObject);
            }
            return super.getTreeCellRendererComponent(tree,
                value,
                selected,
                expanded,
                leaf,
                row,
                hasFocus);
        }

        @Override
        public String getToolTipText()
        {
            // Only model nodes get a tooltip: the display name, replaced by the absolute path of
            // the "IFC" external file (or, failing that, the "NewArchiCad" one) when it has a
            // local file, or by its URL when it does not; other nodes return null.
            String name = null;
            if (userObject instanceof SModel)
            {
                SModel model = (SModel) userObject;
                name = model.getDisplayName();
                ExternalFile eFile = model.getExternalFile("IFC");
                if (eFile == null)
                {
                    eFile = model.getExternalFile("NewArchiCad");
                }
                if (eFile != null && eFile.getFile() != null)
                {
                    name = eFile.getFile().getAbsolutePath();
                }
                else if (eFile != null)
                {
                    name =
                        eFile.getUrl();
                }
            }
            return name;
        }
    };

    /**
     * Static scratch sets shared by all instances and node types; each user clears the set before
     * filling it, and some clear it again afterwards so entity references are not kept.
     */
    private static SortedSet CONTAINED = new TreeSet();
    private static SortedSet PARTS = new TreeSet();

    /**
     * Container node displays a building or a building storey and its children.
     *
     */
    private class ContainerNode extends IObjectTreeTableNode
    {
        /**
         * Relation followed to find this node's children; nested container nodes created by create
         * inherit it.
         */
        private final Class relationClass;

        private static final long serialVersionUID = 1L;
        public ContainerNode(SEntity container, Class relationClass)
        {
            super(container);
            this.relationClass = relationClass;
        }

        /**
         * Entities from getChildren become containers over the same relation; any other item is a
         * Class marker and becomes a ClassNode that lists instances related to this node's entity.
         */
        protected IObjectTreeTableNode create(Object item)
        {
            if (item instanceof SEntity)
            {
                return new ContainerNode((SEntity) item, relationClass);
            }
            else
            {
                return new ClassNode((SEntity) userObject, (Class) item);
            }
        }

        /**
         * Takes directly related items (depth 1), adds openings unless decomposing, then keeps
         * buildings as nodes, keeps storeys that are selected or have a selected descendant, and
         * collapses every other entity into its class. For example, in selection mode a storey
         * whose contents are two selected entities of one class and one of another yields two
         * class entries.
         */
        protected Collection getChildren()
        {
            synchronized (components)
            {
                CONTAINED.clear();
                if (userObject != null)
                {
                    ((Item) userObject).getRelated(relationClass, true, Item.class, 1, CONTAINED);
                }

                // Openings void elements rather than being contained in them, so for containment
                // they are pulled in through addOpeningsToCollection; under decomposition they are
                // left out.
                if (relationClass != SDecomposes.class)
                {
                    addOpeningsToCollection(CONTAINED);
                }

                if (CONTAINED.isEmpty())
                {
                    return Collections.EMPTY_SET;
                }
                ArrayList children = new ArrayList(20);
                HashSet classes = new HashSet();
                for (Iterator iter = CONTAINED.iterator(); iter.hasNext();)
                {
                    Object element = iter.next();
                    if (element instanceof SBuilding)
                    {
                        children.add(element);
                    }
                    else if (element instanceof SBuildingStorey)
                    {
                        if (!selection || components.contains(element))
                        {
                            // Show always in the model structure
                            children.add(element);
                        }
                        else
                        {
                            // The storey itself is not selected, so it is shown only if something
                            // at any depth below it, or an opening voiding such an item, is among
                            // the components.
                            PARTS.clear();
                            ((Item) element).getRelated(relationClass,
                                true,
                                Entity.class,
                                Integer.MAX_VALUE,
                                PARTS);
                            addOpeningsToCollection(PARTS);
                            if (selection) // check for selection here.
                            {
                                PARTS.retainAll(components);
                            }
                            if (!PARTS.isEmpty())
                            {
                                children.add(element);
                                PARTS.clear();
                            }
                        }
                    }
                    else
                    {
                        if (!selection || components.contains(element))
                        {
                            classes.add(element.getClass());
                        }
                    }
                }
                // Empties the shared buffer before returning so later users do not see this node's
                // items.
                CONTAINED.clear();
                // Class markers go after the entity children in the list; getComparator supplies
                // the ordering.
                children.addAll(classes);
                return children;
            }
        }

        protected Comparator getComparator()
        {
            return NODE_COMPARATOR;
        }
    }

    /**
     * Class node displays a class and it childen (direct instances of the
     * class).
     *
     */
    private class ClassNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;
        /**
         * The entity whose related instances of the class this node lists: a model, building,
         * site, storey, space or decomposed element.
         */
        private final Entity product;

        public ClassNode(Entity product, Class clazz)
        {
            super(clazz);
            this.product = product;
        }

        /**
         * A space becomes a container over SContains, and a decomposable element a container over
         * SDecomposes, only if some of their deep contents are in components; this check does not
         * look at selection. Otherwise the item is a leaf.
         */
        protected IObjectTreeTableNode create(Object item)
        {
            if (item instanceof SSpace)
            {
                SSpace space = (SSpace) item;
                PARTS.clear();
                space.getRelated(SContains.class,
                    true,
                    Entity.class,
                    Integer.MAX_VALUE,
                    PARTS);
                PARTS.retainAll(components);
                if (!PARTS.isEmpty())
                {
                    PARTS.clear();
                    return new ContainerNode(space, SContains.class);
                }
            }
            else if (isDecomposable(item))
            {
                SElement composite = (SElement) item;
                PARTS.clear();
                composite.getRelated(SDecomposes.class,
                    true,
                    SElement.class,
                    Integer.MAX_VALUE,
                    PARTS);
                PARTS.retainAll(components);
                if (!PARTS.isEmpty())
                {
                    PARTS.clear();
                    return new ContainerNode(composite, SDecomposes.class);
                }
            }
            return new IObjectTreeTableLeafNode(item);
        }

        protected Collection getChildren()
        {
            synchronized(components) 
            {
                Class clazz = (Class) getUserObject();
                // A deleted owner yields no children instead of querying relations of a removed
                // entity.
                if (product.isDeleted())
                {
                    return Collections.EMPTY_LIST;
                }
                else if (product instanceof SModel)
                {
                    // Under a model node, the class node lists that class's components that have
                    // no container, whole or group.
                    return getOrphanComponents((SModel) product, clazz);
                }
                else
                {
                    // A fresh set rather than PARTS, because this one is returned to the caller
                    // and must not be cleared by other nodes.
                    SortedSet parts = new TreeSet();
                    if ((product instanceof SBuilding) || (product instanceof SSite))
                    {
                        // Sites and buildings list only direct contents, since storeys below them
                        // get their own container nodes.
                        product.getRelated(SContains.class, true, clazz, 1, parts);
                    }
                    else if (isDecomposable(product))
                    {
                        product.getRelated(SDecomposes.class, true, clazz, 1, parts);
                    }
                    else
                    {
                        // Any other container (for example a storey or space) lists contents at
                        // every depth, so items inside nested containers appear flat under this
                        // class.
                        product.getRelated(SContains.class, true, clazz, Integer.MAX_VALUE, parts);
                        if (clazz == SOpening.class)
                        {
                            // Openings are not contained but void elements, so they are found by
                            // collecting every contained entity, adding openings that void them,
                            // and keeping only the openings.
                            HashSet allParts = new HashSet(101);
                            product.getRelated(SContains.class,
                                true,
                                Entity.class,
                                Integer.MAX_VALUE,
                                allParts);
                            addOpeningsToCollection(allParts);

                            for (Iterator iter = allParts.iterator(); iter.hasNext();)
                            {
                                Object element = iter.next();
                                if (!(element instanceof SOpening))
                                {
                                    iter.remove();
                                }
                            }
                            parts.addAll(allParts);
                        }
                    }
                    for (Iterator iter = parts.iterator(); iter.hasNext();)
                    {
                        Object part = iter.next();
                        // Keeps only instances whose class equals this node's class exactly, so an
                        // instance of a subclass is listed under its own class node.
                        if (!clazz.equals(part.getClass()))
                        {
                            iter.remove();
                        }

                    }

                    if (selection)
                    {
                        parts.retainAll(components);
                    }

                    return parts;
                }
            }
        }

        protected Comparator getComparator()
        {
            return NODE_COMPARATOR;
        }
    }

    /**
     * Returns components of the model that are instances of clazz and have no container (reverse
     * SContains) or whole (reverse SDecomposes) and belong to no group. An opening also counts as
     * having a parent when the element it voids has a container or whole. It scans components in
     * both modes, so outside selection mode the result also depends on that collection.
     */
    private Collection getOrphanComponents(SModel model, Class clazz)
    {
        HashSet tmp = new HashSet();
        HashSet returnComponents = new HashSet();
        for (Iterator iter = components.iterator(); iter.hasNext();)
        {
            Entity product = (Entity) iter.next();
            if (product.getModel() == model && clazz.isInstance(product))
            {
                // tmp is reused across loop iterations, so it must start empty for each product.
                if (!tmp.isEmpty())
                {
                    tmp.clear();
                }
                product.getRelated(SContains.class, false, Entity.class, 1, tmp);
                if (tmp.isEmpty())
                {
                    product.getRelated(SDecomposes.class, false, Entity.class, 1, tmp);
                }
                if (tmp.isEmpty() && product instanceof SOpening)
                {
                    product.getRelated(SVoids.class, true, Entity.class, 1, tmp);
                    if (tmp.isEmpty())
                    {
                        product.getRelated(SPartiallyVoids.class, true, Entity.class, 1, tmp);
                    }
                    if (!tmp.isEmpty())
                    {
                        // Only the first voided element is checked; the opening is treated like
                        // that element for the parent test.
                        Entity voided = (Entity) (tmp.iterator().next());
                        tmp.clear();
                        voided.getRelated(SContains.class, false, Entity.class, 1, tmp);
                        if (tmp.isEmpty())
                        {
                            voided.getRelated(SDecomposes.class, false, Entity.class, 1, tmp);
                        }
                    }
                }
                if (tmp.isEmpty())
                {
                    product.getRelated(Groups.class, false, SGroup.class, 1, tmp);
                    if (tmp.isEmpty())
                    {
                        returnComponents.add(product);
                    }
                }
            }
        }
        return returnComponents;
    }

    /**
     * Returns direct instances of groupClass in the model that no other group of the same class
     * holds (reverse Groups, depth 1) and that hold at least one SProduct at any depth; in
     * selection mode that product must also be among the components.
     */
    private ArrayList<SGroup> getOrphanGroups(SModel model, Class<? extends SGroup> groupClass)
    {
        EntityFilterInterface groupFilter = new AcceptDirectInstancesOnlyFilter(groupClass);
        Set tmp = new HashSet();
        ArrayList<SGroup> result = new ArrayList<SGroup>();
        Enumeration<? extends SGroup> groupEnum =
                model.getEntities(groupClass, groupFilter, false);
        while (groupEnum.hasMoreElements())
        {
            SGroup group = groupEnum.nextElement();
            tmp.clear();
            group.getRelated(Groups.class, false, groupClass, 1, tmp);
            if (tmp.isEmpty())
            {
                // If this is for selection - check that there are any components with class
                // SProduct.class from the components collection
                group.getRelated(Groups.class, true, SProduct.class, Integer.MAX_VALUE, tmp);
                if (selection)
                {
                    tmp.retainAll(components);
                }
                if (!tmp.isEmpty())
                {
                    result.add(group);
                }
            }
        }
        return result;
    }

    /**
     * Adds to the set every selected opening that voids or partially voids one of its non-opening
     * entities; does nothing when isOpenings is false or the set is empty. Each element must be an
     * Entity.
     */
    private void addOpeningsToCollection(Set collection)
    {
        if (isOpenings && !collection.isEmpty()) // if there are no openings, no need to do anything
        {
            // Openings are gathered separately and added after the loop, because adding to the set
            // while iterating it would throw ConcurrentModificationException.
            HashSet openingsToAdd = new HashSet();
            HashSet tmp = new HashSet();
            for(Iterator iter = collection.iterator(); iter.hasNext();)
            {
                Entity component = (Entity)iter.next();
                if(!(component instanceof SOpening))
                {
                    tmp.clear();
                    component.getRelated(SVoids.class, false, SOpening.class, 1, tmp);
                    component.getRelated(SPartiallyVoids.class, false, SOpening.class, 1, tmp);
                    for(Iterator iter2 = tmp.iterator(); iter2.hasNext();)
                    {
                        SOpening opening = (SOpening)iter2.next();
                        if(components.contains(opening))
                        {
                            openingsToAdd.add(opening);
                        }
                    }
                }
            }
            collection.addAll(openingsToAdd);
        }
    }

    /**
     * Entity filter that accepts only direct instances of the given group
     * class, not instances of its subclasses.
     *
     */
    private class AcceptDirectInstancesOnlyFilter implements EntityFilterInterface
    {
        private static final long serialVersionUID = 1L;
        private Class<? extends SGroup> groupClass;

        AcceptDirectInstancesOnlyFilter(Class<? extends SGroup> groupClass)
        {
            this.groupClass = groupClass;
        }

        @Override
        public boolean accept(Entity entity)
        {
            // Exact class equality, so the node for SGroup does not also list SSystem or SZone
            // groups, which have their own class nodes.
            if (entity.getClass().equals(groupClass))
            {
                return true;
            }
            return false;
        }
    };

    /**
     * Model node contains the site/building/building storey/classes of a SModel.
     *
     */
    private class SubModelNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;
        public SubModelNode(SModel model)
        {
            super(model);
        }

        /**
         * Class markers become group-class nodes for SGroup types and ordinary class nodes
         * otherwise; entities (sites, buildings, storeys or PDF entities) become containers over
         * SContains.
         */
        protected IObjectTreeTableNode create(Object item)
        {
            IObjectTreeTableNode node;
            if (item instanceof Class)
            {
                Class clazz = (Class) item;
                if (SGroup.class.isAssignableFrom(clazz))
                {
                    node = new GroupClassNode(clazz, (SModel) userObject);
                }
                else
                {
                    node = new ClassNode((SModel) userObject, clazz);
                }
            }
            else
            {
                node = new ContainerNode((SEntity) item, SContains.class);
            }
            return node;
        }

        /**
         * Uses the first non-empty level among sites, buildings and storeys, so a model with sites
         * does not also list its buildings at top level. It then adds a marker for each group
         * class that has orphan groups, the model's PDF entities, and the classes of orphan
         * products.
         */
        protected Collection getChildren()
        {
            SModel model = (SModel) getUserObject();

            ArrayList children = new ArrayList();

            Enumeration enu = model.getEntities(SSite.class, Utils.ACCEPT_ALL_FILTER, false);
            while (enu.hasMoreElements())
            {
                children.add(enu.nextElement());
            }
            if (children.isEmpty())
            {
                Enumeration enu1 = model.getEntities(SBuilding.class, Utils.ACCEPT_ALL_FILTER, false);
                while (enu1.hasMoreElements())
                {
                    children.add(enu1.nextElement());
                }
            }
            if (children.isEmpty())
            {
                Enumeration enu1 = model.getEntities(SBuildingStorey.class, Utils.ACCEPT_ALL_FILTER, false);
                while (enu1.hasMoreElements())
                {
                    children.add(enu1.nextElement());
                }
            }
            // getOrphanGroups runs here only to decide whether a marker appears; GroupClassNode
            // runs it again when expanded.
            if (!getOrphanGroups(model, SSystem.class).isEmpty()) {
                children.add(SSystem.class);
            }
            if (!getOrphanGroups(model, SZone.class).isEmpty()) {
                children.add(SZone.class);
            }
            if (!getOrphanGroups(model, SGroup.class).isEmpty()) {
                children.add(SGroup.class);
            }

            if (PdfUtils.isPdfModel(model))
            {
                Enumeration<SEntity> enu1 = model.getEntities(SEntity.class);
                while (enu1.hasMoreElements())
                {
                    SEntity entity = enu1.nextElement();
                    if (PdfUtils.isPdfEntity(entity))
                    {
                        children.add(entity);
                    }
                }
            }

            // Find orphan classes and show those as well in the tree structure.
            HashSet orphanClasses = new HashSet();
            Collection orphanComponents = getOrphanComponents(model, SProduct.class);
            for (Iterator iter = orphanComponents.iterator(); iter.hasNext();)
            {
                Object component = iter.next();
                // A set of classes, so many orphan products of one class produce a single class
                // node.
                orphanClasses.add(component.getClass());
            }

            children.addAll(orphanClasses);

            return children;
        }
    }

    /**
     * GroupClassNode contains the top-level groups <i>of a SModel</i> that are
     * direct instances of the given class.
     *
     */
    private class GroupClassNode extends IObjectTreeTableNode
    {
        private final SModel model;
        private static final long serialVersionUID = 1L;

        public GroupClassNode(Class clazz, SModel model)
        {
            super(clazz);
            this.model = model;
        }

        protected IObjectTreeTableNode create(Object item)
        {
            return new GroupNode((SGroup) item);
        }

        protected Collection getChildren()
        {
            // The orphan-group test is repeated at expansion time, so the list reflects the
            // current components even if they changed after the marker was added.
            return getOrphanGroups(model, (Class) getUserObject());
        }

        protected Comparator getComparator()
        {
            return NODE_COMPARATOR;
        }
    }

    /**
     * A group node displays a group and its children.
     *
     */
    private class GroupNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;
        public GroupNode(SGroup item)
        {
            super(item);
        }

        protected IObjectTreeTableNode create(Object item)
        {
            if (item instanceof SGroup)
            {
                return new GroupNode((SGroup) item);
            }
            else
            {
                return new IObjectTreeTableLeafNode(item);
            }
        }

        protected Collection getChildren()
        {
            // Direct members (depth 1) of the group; subgroups become nested group nodes and other
            // members become leaves.
            CONTAINED.clear();
            ((SGroup) getUserObject()).getRelated(Groups.class, true, SEntity.class, 1, CONTAINED);
            if (CONTAINED.isEmpty())
            {
                return Collections.EMPTY_SET;
            }
            else
            {
                ArrayList children = new ArrayList(20);
                for (Iterator iter = CONTAINED.iterator(); iter.hasNext();)
                {
                    Object element = iter.next();
                    if (element instanceof SGroup)
                    {
                        SGroup group = (SGroup) element;

                        // Skip groups that are contained in something other than a group
                        SortedSet parents = group.getRelated(SContains.class, false);
                        // Only the first container is checked: a subgroup is skipped if that
                        // parent is not a group, and is shown only if it holds products, limited
                        // to selected ones in selection mode.
                        if (parents.isEmpty() || parents.first() instanceof SGroup)
                        {
                            // If this is for selection - check that there are any components with class
                            // SProduct.class from the components collection
                            PARTS.clear();
                            group.getRelated(Groups.class,
                                true,
                                SProduct.class,
                                Integer.MAX_VALUE,
                                PARTS);
                            if (selection)
                            {
                                PARTS.retainAll(components);
                            }
                            if (!PARTS.isEmpty())
                            {
                                children.add(element);
                                PARTS.clear();
                            }
                        }
                    }
                    else
                    {
                        // Only in selection's context, get the components
                        if (!selection || components.contains(element))
                        {
                            children.add(element);
                        }
                    }
                }
                return children;
            }
        }

        protected Comparator getComparator()
        {
            return NODE_COMPARATOR;
        }
    }

    /**
     * Node for a category.
     *
     */
    private class CategoryNode extends IObjectTreeTableNode
    {
        private CategoryNode(CategoryAndModels categoryAndModels)
        {
            super(categoryAndModels);
        }

        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new SubModelNode((SModel) item);
        }

        @Override
        protected Collection getChildren()
        {
            // Each model of the category becomes a SubModelNode through create.
            return ((CategoryAndModels) userObject).models;
        }

        @Override
        public String toString()
        {
            return ((CategoryAndModels) userObject).category;
        }
    }

    /**
     * Class for holding the category and corresponding model objects.
     *
     */
    private static class CategoryAndModels
    {
        final String category;
        /**
         * Compared together with category in equals.
         */
        final Set<SModel> models;

        public CategoryAndModels(String category, Set<SModel> models)
        {
            this.category = category;
            this.models = models;
        }

        @Override
        public String toString()
        {
            return category;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Two instances are equal when both category and model set are equal, with null fields
            // equal only to null.
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            CategoryAndModels other = (CategoryAndModels) obj;
            if (category == null)
            {
                if (other.category != null)
                {
                    return false;
                }
            }
            else if (!category.equals(other.category))
            {
                return false;
            }
            if (models == null)
            {
                if (other.models != null)
                {
                    return false;
                }
            }
            else if (!models.equals(other.models))
            {
                return false;
            }
            return true;
        }
    }

    /**
     * Comparator for the root node. Makes sure that the category nodes are always
     * above the model nodes.
     *
     */
    private static class RootNodeComparator implements Comparator<Object>
    {
        private static RootNodeComparator INSTANCE = new RootNodeComparator();

        @Override
        public int compare(Object o1, Object o2)
        {
            // Categories sort before anything else; two categories or two non-categories fall
            // through to the shared node comparator.
            if (o1 instanceof CategoryAndModels && !(o2 instanceof CategoryAndModels))
            {
                return -1;
            }
            else if (o2 instanceof CategoryAndModels && !(o1 instanceof CategoryAndModels))
            {
                return 1;
            }
            return IObjectTreeTableNode.NODE_COMPARATOR.compare(o1, o2);
        }
    }

    /**
     * This just contains all models
     */
    private class RootNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;
        public RootNode()
        {
            // The label is given by toString
            super("");
        }

        protected IObjectTreeTableNode create(Object item)
        {
            if (item instanceof CategoryAndModels)
            {
                return new CategoryNode((CategoryAndModels) item);
            }
            else if (item instanceof SModel)
            {
                return new SubModelNode((SModel) item);
            }
            else
            {
                return new ContainerNode((SProduct) item, SContains.class);
            }
        }

        /**
         * In selection mode the children are the models of the selected components (a selected
         * model counts as itself), and isOpenings records whether any selected component is an
         * opening. Otherwise they are the SModel entities found from the current model, and
         * isOpenings records whether it contains an opening. With no current model or a deleted
         * one, the root has no children.
         */
        protected Collection getChildren()
        {
            HashSet<Object> modelAndCategories = new HashSet<Object>();
            if (selection)
            {
                isOpenings = false;
                synchronized (components)
                {
                    for (Iterator iter = components.iterator(); iter.hasNext();)
                    {
                        Object object = iter.next();
                        // A non-short-circuit OR that stays true once any opening has been seen.
                        isOpenings = isOpenings | object instanceof SOpening; // remember whether any opening components are present
                        if (object instanceof SModel)
                        {
                            modelAndCategories.add((SModel) object);
                        }
                        else
                        {
                            modelAndCategories.add((((Entity) object).getModel()));
                        }
                    }

                }
            }
            else
            {
                SModel m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                if (m != null && !m.isDeleted())
                {
                    m.findAll(SModel.class, null, false, modelAndCategories);
                    SOpening opening = m.find(SOpening.class);
                    isOpenings = opening != null;
                }
            }
            List<Object> childList = getCategoriesAndModels(modelAndCategories);
            return childList;
        }

        /**
         * A model with categories is placed under each of them and not at root level. For example,
         * model A with categories "X" and "Y" and model B without any give [B, X with {A}, Y with
         * {A}].
         */
        private List<Object> getCategoriesAndModels(HashSet<Object> models)
        {
            ArrayList<Object> result = new ArrayList<Object>();
            SetMultimap<String, SModel> multimap = HashMultimap.create();

            for (Object object : models)
            {
                SModel model = (SModel) object;
                String[] categories = model.getCategories();
                if (categories.length > 0)
                {
                    for (String category : categories)
                    {
                        multimap.put(category, model);
                    }
                }
                else
                {
                    // Models without a category are shown directly under the root
                    result.add(model);
                }
            }
            for (String category : multimap.keySet())
            {
                // The multimap's set of models for the category is held by the category node as
                // its children.
                result.add(new CategoryAndModels(category, multimap.get(category)));
            }

            return result;
        }

        protected Comparator getComparator()
        {
            return RootNodeComparator.INSTANCE;
        }

        public String toString()
        {
            // The label comes from getRootNodeName, not from the empty user object.
            return getRootNodeName();
        }
    }

    /**
     * Checks the selection of the given tree, not necessarily this one; returns true when nothing
     * is selected, because the loop finds no non-category node.
     */
    public boolean isOnlyCategorySelected(HierarchyTree hierarchyTree)
    {
        boolean isOnlyCategorySelected = true;
        Collection<IObjectTreeTableNode> selectedNodes = hierarchyTree.getSelectedNodes(false, 
            IObjectTreeTableNode.class, 
            false);

        for (IObjectTreeTableNode node : selectedNodes)
        {
            if (!(node instanceof CategoryNode))
            {
                isOnlyCategorySelected = false;
                break;
            }
        }
        return isOnlyCategorySelected;
    }

    /**
     * Returns false when nothing is selected; stops at the first category node found.
     */
    public boolean isAnySelectedNodeACategory(HierarchyTree hierarchyTree)
    {
        boolean isCategorySelected = false;
        Collection<IObjectTreeTableNode> selectedNodes = hierarchyTree.getSelectedNodes(false, 
            IObjectTreeTableNode.class, 
            false);

        for (IObjectTreeTableNode node : selectedNodes)
        {
            if (node instanceof CategoryNode)
            {
                isCategorySelected = true;
                break;
            }
        }
        return isCategorySelected;
    }

    public boolean isCategory(IObjectTreeTableNode node)
    {
        boolean isCategory = false;
        // A null node gives false, since instanceof is false for null.
        if (node instanceof CategoryNode)
        {
            isCategory = true;
        }
        return isCategory;
    }
}
