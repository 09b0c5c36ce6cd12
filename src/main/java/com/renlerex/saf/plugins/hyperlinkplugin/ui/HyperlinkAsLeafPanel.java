/*
 * Builds a tree table that groups hyperlinks by kind. The root lists hyperlink types; each type
 * node lists items, type-and-filter pairs or bare hyperlinks; those lead down to hyperlink or
 * template leaves. Every node computes its children on request from getHyperlinks or from the
 * hyperlink templates, both read from the current product model, so the tree follows whichever
 * model is current at that moment. The currentItem field, fixed by the constructor, switches
 * between every hyperlink in the model (null) and only the given item's hyperlinks, and the root
 * and type nodes narrow their results to that item when it is set.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Displays hyperlinks as a list, grouped by hyperlink type.
 * 
 */
public final class HyperlinkAsLeafPanel extends HyperlinkPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * The type of a hyperlink (The type of related item and/or hyperlink filter type)
     */
    private enum HyperlinkType
    {
        Component,
        Presentation,
        Results,
        Classification,
        Layer,

        /**
         * Used for constraints and constraint models.
         */
        Checking,

        /**
         * getHyperlinkType never returns this value; the root and type nodes use it for hyperlinks
         * that have no related item.
         */
        Unassigned;

        /**
         * @param item argument to be tested. can be null.
         * @return the hyperlink type for this object
         */
        private static HyperlinkType getHyperlinkType(Item item)
        {
            // Any item that no branch below matches falls back to Component, including null,
            // because instanceof is false for null. The branches are tested in order, so the first
            // match wins.
            HyperlinkType type = Component;

            if (item instanceof Slide || item instanceof Presentation)
            {
                type = Presentation;
            }
            else if (item instanceof Issue || item instanceof Category)
            {
                type = Results;
            }
            else if (item instanceof Layer)
            {
                type = Layer;
            }

            else if (item instanceof Classification
                || item instanceof ClassificationReference)
            {
                type = Classification;
            }
            else if (item instanceof Constraint || item instanceof ConstraintModel)
            {
                type = Checking;
            }
            return type;
        }

        /**
         * Each constant reads its label from the plugin's strings under a key built from its name,
         * for example "HyperlinkType.Results.NAME". This runs when the enum constants are
         * initialized, so the plugin instance must be obtainable at that time.
         */
        private final String displayName = HyperlinkPlugin.getInstance().getString(
            "HyperlinkType." + name() + ".NAME");

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString()
        {
            // Returns the localized label rather than the constant name, so anything that prints a
            // type shows that label.
            return displayName;
        }

    }

    /**
     * Null means the panel shows all hyperlinks of the current model; otherwise only the
     * hyperlinks of this item are shown. The root and type nodes read it on every child
     * computation.
     */
    private final Item currentItem;

    /**
     * Displays all hyperlinks of the current model as a list, grouped by hyperlink type.
     */
    public HyperlinkAsLeafPanel()
    {
        currentItem = null;
        setName(getClass().getSimpleName());
        // The root is created after currentItem is assigned, because RootNode reads that field
        // when it computes its children.
        setRoot(new RootNode());
    }

    /**
     * Displays all hyperlinks Refering to the given item as a list, grouped by hyperlink type.
     * 
     * @param item the item
     */
    public HyperlinkAsLeafPanel(Item item)
    {
        this.currentItem = item;
        setName(getClass().getSimpleName());
        setRoot(new RootNode());
    }

    /**
     * @return the item refered by the hyperlinks
     */
    public Item getCurrentItem()
    {
        return currentItem;
    }

    /**
     * @return a list of links referencing the item
     */
    private Hyperlink[] getHyperlinks()
    {
        // Stays empty when no model is current, so even a panel built for an item shows nothing
        // until a model is loaded.
        Collection<Hyperlink> result = Collections.emptyList();
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null)
        {
            HashSet<Hyperlink> hyperlinks = new HashSet<Hyperlink>();
            if (currentItem != null)
            {
                // The set drops hyperlinks that appear more than once before they are sorted.
                hyperlinks.addAll(currentItem.getHyperlinks());
            }
            else
            {
                model.findAll(Hyperlink.class, hyperlinks);
            }
            result = hyperlinks;
        }
        // Every node calls this method and gets the sorted array, so all levels see the same
        // hyperlinks in the same order.
        return Hyperlink.getSortedHyperlinks(result);
    }

    /**
     * Root node. Displays nodes for all type and filter combinations found in Hyperlink filters.
     */
    private final class RootNode extends IObjectTreeTableNode
    {
        public RootNode()
        {
            // The root carries no user object of its own.
            super(null);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#create(java.lang.Object)
         */
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // Every root child, whether a HyperlinkType constant or a filter type object, becomes
            // a TypeNode.
            return new TypeNode(item);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
         */
        @Override
        protected Collection getChildren()
        {
            // For an item-specific panel, a single type is shown: the item's own type, and only if
            // the item has hyperlinks. Otherwise each hyperlink contributes types. A hyperlink
            // with no related item contributes Unassigned. Each non-fixed filter contributes its
            // type and removes the related items it accepts, and every remaining item contributes
            // its HyperlinkType. Example: a hyperlink related to a Slide and an Issue, with a
            // filter accepting the Issue, adds the filter's type and Presentation.
            Hyperlink[] hyperlinks = getHyperlinks();
            HashSet<Object> children = new HashSet<Object>();
            if (hyperlinks.length > 0)
            {
                if (currentItem != null)
                {
                    children.add(HyperlinkType.getHyperlinkType(currentItem));
                    return children;
                }
                HashSet<Item> items = new HashSet<Item>();
                for (Hyperlink hyperlink : hyperlinks)
                {
                    // getRelated fills the shared set, which is why it must be emptied before the
                    // next hyperlink.
                    hyperlink.getRelated(HyperlinksTo.class, true, Item.class, 1, items);
                    if (items.isEmpty())
                    {
                        children.add(HyperlinkType.Unassigned);
                    }
                    else
                    {
                        for (HyperlinkFilter<Item> filter : hyperlink.getFilters())
                        {
                            // The fixed filter is skipped by identity and never becomes a type or
                            // removes items.
                            if (filter != HyperlinkFilter.FixedFilter.INSTANCE)
                            {
                                children.add(filter.getType());
                                Iterator<Item> iter = items.iterator();
                                while (iter.hasNext())
                                {
                                    Item item = iter.next();
                                    if (filter.accept(item))
                                    {
                                        // Remove if accepted by the filter
                                        iter.remove();
                                    }
                                }
                            }
                        }
                        for (Item item : items)
                        {
                            children.add(HyperlinkType.getHyperlinkType(item));
                        }
                        // Without this clear, items from one hyperlink would leak into the type
                        // computation of the next.
                        items.clear();
                    }
                }
            }
            // Collect all hyperlink type nodes from hyperlink templates
            Collection<HyperlinkTemplate> templates =
                HyperlinkPlugin.getInstance().getCurrentHyperlinkTemplates();
            // Adds Component when any template matches an entity of the model, or the current item
            // when one is set. This can happen even when no hyperlinks exist.
            if (!templates.isEmpty())
            {
                SModel currentModel =
                    ProductModelHandlingPlugin.getInstance().getCurrentModel();
                if (currentModel != null)
                {
                    for (HyperlinkTemplate template : templates)
                    {
                        EntityFilterInterface filter = template.getTotalFilter();

                        // A final copy is needed because filter is reassigned below and the
                        // anonymous class must capture a value that does not change.
                        final EntityFilterInterface totalFilter = filter;
                        if (currentItem != null)
                        {
                            filter = new EntityFilterInterface()
                            {
                                private static final long serialVersionUID = 1L;

                                @Override
                                public boolean accept(Entity entity)
                                {
                                    // The item is compared by identity, so only the exact current
                                    // item object can match, and only if the template's own filter
                                    // also accepts it.
                                    return entity == currentItem && totalFilter.accept(entity);
                                }
                            };
                        }
                        // Check whether any matching entity exists
                        if (currentModel.find(SEntity.class, filter) != null)
                        {
                            // One matching entity is enough to show the Component node, so the
                            // loop stops at the first hit.
                            children.add(HyperlinkType.Component);
                            break;
                        }
                    }

                }
            }

            // The children are returned as a set, so their order is unspecified and repeated types
            // collapse into one node.
            return children;
        }
    }

    /**
     * Represents a hyperlink type.
     */
    private final class TypeNode extends IObjectTreeTableNode
    {
        /**
         * Represents a hyperlink type.
         * 
         * @param type type for which this node is created
         */
        public TypeNode(Object type)
        {
            // The type is either a HyperlinkType constant or a filter type taken from
            // HyperlinkFilter.getType.
            super(type);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#create(java.lang.Object)
         */
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // getChildren below returns only pairs, hyperlinks or other objects. Every other
            // object is cast to Item and gets a ComponentNode.
            if (item instanceof HyperlinkAsLeafPanel.TypeAndFilter)
            {
                return new TypeAndFilterNode((TypeAndFilter)item);
            }
            if (item instanceof Hyperlink)
            {
                return new IObjectTreeTableLeafNode(item);
            }
            return new ComponentNode((Item)item);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
         */
        @Override
        protected Collection getChildren()
        {
            // What the children are depends on the kind of user object: Unassigned, another
            // HyperlinkType constant, or a filter type.
            Hyperlink[] hyperlinks = getHyperlinks();
            HashSet<Object> children = new HashSet<Object>();
            // Unassigned lists, as leaves, exactly the hyperlinks for which getRelated finds no
            // item.
            if (userObject == HyperlinkType.Unassigned)
            {
                HashSet<Item> items = new HashSet<Item>();
                for (Hyperlink hyperlink : hyperlinks)
                {
                    // Find related items
                    hyperlink.getRelated(HyperlinksTo.class, true, Item.class, 1, items);
                    if (items.isEmpty())
                    {
                        children.add(hyperlink);
                    }
                    else
                    {
                        // The set only needs clearing when it was filled, so it starts empty for
                        // the next hyperlink.
                        items.clear();
                    }
                }

            }
            else if (userObject instanceof HyperlinkType)
            {
                // For a type constant, the children are the related items that no non-fixed filter
                // accepted and whose getHyperlinkType equals this node's type. Example: a
                // hyperlink related to a Slide and an Issue with no filters adds the Slide under
                // Presentation and the Issue under Results.
                HashSet<Item> items = new HashSet<Item>();
                for (Hyperlink hyperlink : hyperlinks)
                {
                    // Collect items and remove ones accepted by filter (no matter
                    // what it is)
                    hyperlink.getRelated(HyperlinksTo.class, true, Item.class, 1, items);
                    for (HyperlinkFilter<Item> filter : hyperlink.getFilters())
                    {
                        if (filter != HyperlinkFilter.FixedFilter.INSTANCE)
                        {
                            Iterator<Item> iter = items.iterator();
                            while (iter.hasNext())
                            {
                                Item item = iter.next();
                                if (filter.accept(item))
                                {
                                    // Remove if accepted by the filter
                                    iter.remove();
                                }
                            }
                        }
                    }

                    // When the panel is for one item, the set is reduced to that item alone if it
                    // survived the filters, and emptied otherwise.
                    if (currentItem != null)
                    {
                        if (items.contains(currentItem))
                        {
                            items.clear();
                            items.add(currentItem);
                        }
                        else
                        {
                            items.clear();
                        }
                    }

                    // Then remove different type items
                    Iterator<Item> iter = items.iterator();
                    while (iter.hasNext())
                    {
                        Item item = iter.next();
                        if (HyperlinkType.getHyperlinkType(item) != userObject)
                        {
                            iter.remove();
                        }
                    }
                    children.addAll(items);
                    items.clear();
                }

                Collection<HyperlinkTemplate> templates =
                    HyperlinkPlugin.getInstance().getCurrentHyperlinkTemplates();

                SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                if (currentModel != null)
                {
                    // Without a current item, every entity matched by any template is listed under
                    // the Component node.
                    if (currentItem == null)
                    {
                        // Only the Component node receives template matches, and each template's
                        // matches are added in full; the set merges entities matched by several
                        // templates.
                        if (userObject == HyperlinkType.Component)
                        {
                            // Collect all entities matched by hyperlink templates
                            for (HyperlinkTemplate template : templates)
                            {
                                EntityFilterInterface filter = template.getTotalFilter();

                                SEntity[] allEntities = currentModel.findAll(SEntity.class, filter);
                                children.addAll(Arrays.asList(allEntities));
                            }
                        }
                    }
                    else
                    {
                        // In an item-specific panel, any type constant other than Unassigned lists
                        // the current item whenever a model is current, even if no hyperlink item
                        // survived the filtering above.
                        children.add(currentItem);
                    }
                }
            }
            else
            {
                // This node stands for a filter type, so each filter of that type on any hyperlink
                // becomes a type-and-filter pair. Equal pairs from different hyperlinks collapse
                // in the set because TypeAndFilter defines equals and hashCode.
                for (Hyperlink hyperlink : hyperlinks)
                {
                    for (HyperlinkFilter<?> filter : hyperlink.getFilters())
                    {
                        if (userObject.equals(filter.getType()))
                        {
                            children.add(new TypeAndFilter(filter.getType(), filter));
                        }
                    }
                }
            }
            return children;
        }
    }

    /**
     * Represents a pair of type and filter
     */
    private final class TypeAndFilterNode extends IObjectTreeTableNode
    {
        /**
         * The filter type is kept here because the filter itself becomes the node's user object.
         */
        private final Object type;

        /**
         * @param typeAndFilter the represented type and filter
         */
        public TypeAndFilterNode(TypeAndFilter typeAndFilter)
        {
            super(typeAndFilter.filter);
            this.type = typeAndFilter.type;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#create(java.lang.Object)
         */
        @Override
        protected IObjectTreeTableNode create(Object hyperlink)
        {
            // Every child of this node is a hyperlink shown as a leaf.
            return new IObjectTreeTableLeafNode(hyperlink);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
         */
        @Override
        protected Collection getChildren()
        {
            // Lists every hyperlink that carries a filter equal to this node's filter and of the
            // same type, so hyperlinks sharing one filter appear together under it.
            Hyperlink[] hyperlinks = getHyperlinks();
            HashSet<Object> children = new HashSet<Object>();
            for (Hyperlink hyperlink : hyperlinks)
            {
                for (HyperlinkFilter<Item> filter : hyperlink.getFilters())
                {
                    if (type.equals(filter.getType()))
                    {
                        if (userObject.equals(filter))
                        {
                            children.add(hyperlink);
                        }
                    }
                }
            }
            return children;
        }

    }

    /**
     * Represents an item for which hyperlinks are displayed
     */
    private final class ComponentNode extends IObjectTreeTableNode
    {
        /**
         * @param item item for which hyperlinks are displayed
         */
        public ComponentNode(Item item)
        {
            // The item is both the user object and the source of the hyperlinks listed below it.
            super(item);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#create(java.lang.Object)
         */
        @Override
        protected IObjectTreeTableNode create(Object hyperlink)
        {
            return new IObjectTreeTableLeafNode(hyperlink);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
         */
        @Override
        protected Collection getChildren()
        {
            // The children are the item's hyperlinks, minus those in which some non-fixed filter
            // accepts the item, plus every template whose total filter accepts the item when it is
            // an Entity.
            Item item = (Item)userObject;
            HashSet<Hyperlink> hyperlinks = new HashSet<Hyperlink>();
            hyperlinks.addAll(item.getHyperlinks());
            HashSet<Object> children = new HashSet<Object>();
            for (Hyperlink hyperlink : hyperlinks)
            {
                // The flag starts true, so a hyperlink with only the fixed filter, or with no
                // filters at all, is always listed.
                boolean add = true;
                for (HyperlinkFilter<Item> filter : hyperlink.getFilters())
                {
                    // Skip hyperlinks whose non-fixed filter accepts the item
                    if (filter != HyperlinkFilter.FixedFilter.INSTANCE)
                    {
                        if (filter.accept(item))
                        {
                            add = false;
                            // A single accepting filter is enough to exclude the hyperlink, so the
                            // other filters are not checked.
                            break;
                        }
                    }
                }
                if (add)
                {
                    children.add(hyperlink);
                }
            }
            // Templates are checked only for entities, because the template filters take an
            // Entity.
            if (userObject instanceof Entity)
            {
                Entity entity = (Entity)userObject;
                Collection<HyperlinkTemplate> templates =
                    HyperlinkPlugin.getInstance().getCurrentHyperlinkTemplates();
                for (HyperlinkTemplate template : templates)
                {
                    EntityFilterInterface filter = template.getTotalFilter();
                    if (filter.accept(entity))
                    {
                        children.add(template);
                    }
                }
            }
            // The set may mix Hyperlink and HyperlinkTemplate objects, and both become leaf nodes.
            return children;
        }

    }

    /**
     * A value pair of filter type and filter. TypeNode returns it as a child and turns it into a
     * TypeAndFilterNode; its value equality lets the same filter on many hyperlinks produce one
     * node.
     */
    private static final class TypeAndFilter
    {
        private final Object type;

        private final Object filter;

        private TypeAndFilter(Object type, Object filter)
        {
            this.type = type;
            this.filter = filter;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            // Combines the filter hash and the type hash with the usual multiplier of 31, treating
            // a null part as 0.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((filter == null) ? 0 : filter.hashCode());
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            // Two pairs are equal when both their types and their filters are equal, which matches
            // the fields used by hashCode.
            TypeAndFilter other = (TypeAndFilter)obj;
            return this.type.equals(other.type) && this.filter.equals(other.filter);
        }
    }
}
