/*
 * Shows a shared components collection as a tree table grouped first by concrete runtime class and
 * then by type value, and turns the user's row selection into entities, hyperlink filters and
 * hyperlinks. RootNode, ClassNode and ConstructionTypeNode each work out their children by
 * scanning the components collection, so what a node shows depends on the collection when it is
 * scanned. The renderer swaps class nodes and null-type nodes for localized labels before the
 * normal item rendering. The three selection methods walk the selected rows, handle entity rows
 * and type-group rows differently, and skip class and root rows.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.hyperlinkplugin.ClassAndIdentityFilter;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.HyperlinkMarker;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

/**
 * Shows the components as a three-level tree: a node per concrete runtime class, under it a node
 * per type value, and under that the entities themselves. Every scan of components holds the
 * components lock.
 */
public class ClassTree
    extends HierarchyTree
{

    private static final long serialVersionUID = 1;

    public ClassTree(boolean selection, ListSelectionListener listSelectionListener)
    {
        super(selection, listSelectionListener);
        // The renderer field passed on the next line is already set here, because instance field
        // initializers run right after the super call returns and before the rest of the
        // constructor body.
        setRoot(new RootNode());
        setObjectTreeCellRenderer(renderer);
    }

    /**
     * Relabels group nodes before the standard item rendering. A class node shows its localized
     * class name, and a type node whose type is null shows the localized undefined-type text.
     * Every other value passes through unchanged.
     */
    private ItemTreeCellRenderer renderer = new ItemTreeCellRenderer()
    {
        private static final long serialVersionUID = 1;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus)
        {
            if (value instanceof ClassNode)
            {
                value = SEntity.getLocalizedClassName((Class)((ClassNode)value).getUserObject());
            }
            else if ((value instanceof ConstructionTypeNode) &&
                    (((ConstructionTypeNode)value).getUserObject() == null))
            {
                value = SelectionPlugin.getInstance().getString("ClassTree.UndefinedType");
            }

            return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                                                      hasFocus);
        }
    };

    /**
     * Second-level node that holds one runtime Class; its children are the distinct type values
     * found among components of exactly that class.
     */
    private class ClassNode
        extends IObjectTreeTableNode
        implements HyperlinkMarker
    {
        private static final long serialVersionUID = 1;

        public ClassNode(Class clazz)
        {
            super(clazz);
        }

        /**
         * Before its children are built, this answers by scanning the components and stops at the
         * first one the class accepts through isInstance, which also accepts instances of
         * subclasses. Once the children are built, the base class answers from the real children.
         */
        public boolean isLeaf()
        {
            boolean leaf = true;
            if (isInitialized())
            {
                leaf = super.isLeaf();
            }
            else
            {
                Class clazz = (Class)getUserObject();
                synchronized (components)
                {
                    Iterator iter = components.iterator();
                    while (leaf && iter.hasNext())
                    {
                        Object component = iter.next();
                        if (clazz.isInstance(component))
                        {
                            leaf = false;
                        }
                    }
                }
            }

            return leaf;
        }

        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new ConstructionTypeNode((Class)getUserObject(), item);
        }

        /**
         * Collects one key per distinct type. An SEntity gives getType(false), an SType gives
         * itself, and any other entity gives null. For example, components of this class with
         * types "a", "a" and null give the set {"a", null}, and so two type nodes.
         */
        @Override
        protected Collection getChildren()
        {
            HashSet<Object> types;
            synchronized (components)
            {
                Class clazz = (Class)getUserObject();
                types = new HashSet<Object>();

                Iterator iter = components.iterator();
                while (iter.hasNext())
                {
                    // Each component is cast to Entity, so the collection is expected to hold only
                    // Entity instances; anything else throws ClassCastException here.
                    Entity entity = (Entity)iter.next();
                    // This is an exact class match, unlike the isInstance test in isLeaf. Because
                    // RootNode creates one ClassNode per getClass value, subclass instances are
                    // grouped under their own ClassNode.
                    if (entity.getClass() == clazz)
                    {
                        Object type = null;

                        if (entity instanceof SEntity)
                        {
                            type = ((SEntity)entity).getType(false);
                        }
                        else if (entity instanceof SType)
                        {
                            type = entity;
                        }

                        types.add(type);
                    }
                }
            }

            return types;
        }

        @Override
        protected Comparator getComparator()
        {
            return NODE_COMPARATOR;
        }

        @Override
        public boolean containsHyperlinksRecursive(
            Collection<Hyperlink> links, Collection<HyperlinkTemplate> templates)
        {
            // For each given link, getRelated gathers items linked to this class at depth 1 into
            // items, and retainAll cuts that set down to current components, so any item left
            // means a match. The set is not cleared between links, but retainAll keeps it a subset
            // of components.
            Set<Item> items = new HashSet<Item>();
            for (Hyperlink link : links)
            {
                link.getRelated(HyperlinksTo.class, true, (Class)getUserObject(), 1, items);
                items.retainAll(components);
                if (!items.isEmpty())
                {
                    return true;
                }
            }

            // When no link matched, any template whose total filter accepts a component of exactly
            // this class counts. With no templates the answer is false without taking the lock.
            if (!templates.isEmpty())
            {
                synchronized (components)
                {
                    Class clazz = (Class)getUserObject();
                    for (HyperlinkTemplate template : templates)
                    {
                        Iterator iter = components.iterator();
                        while (iter.hasNext())
                        {
                            Entity entity = (Entity)iter.next();
                            if (entity.getClass() == clazz &&
                                    template.getTotalFilter().accept(entity))
                            {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            }

            return false;
        }

        /**
         * A class node never reports hyperlinks of its own.
         */
        public boolean hasHyperlinks()
        {
            return false;
        }
    }

    /**
     * Third-level node that groups the entities of one class sharing one type value.
     */
    private class ConstructionTypeNode
        extends IObjectTreeTableNode
        implements HyperlinkMarker
    {
        /**
         * The type value alone does not say which class the group belongs to, so the class is kept
         * here. It limits the child scan and builds the ClassAndIdentityFilter for this group.
         */
        private final Class<? extends Entity> clazz;

        ConstructionTypeNode(Class<? extends Entity> clazz, Object type)
        {
            super(type);
            this.clazz = clazz;
        }

        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new IObjectTreeTableLeafNode(item);
        }

        @Override
        protected Collection getChildren()
        {
            // Only null and String type values get entity children. Any other value, such as an
            // SType used as its own key, falls through to the empty list at the end.
            Object uo = getUserObject();
            if ((uo == null) ||
                    (uo instanceof String))
            {
                String type = (String)uo;
                ArrayList<Entity> children = new ArrayList<Entity>();
                synchronized (components)
                {
                    Iterator iter = components.iterator();
                    while (iter.hasNext())
                    {
                        Object object = iter.next();
                        // SType components are their own type key (see ClassNode.getChildren),
                        // so they never belong to a null or String group.
                        if (object.getClass() == clazz && !(object instanceof SType))
                        {
                            String currentType = (object instanceof SEntity) ?
                                ((SEntity)object).getType(false) : null;
                            // Null matches only null, and a String matches by equals. So an
                            // SEntity with type "a" joins the "a" group, while one with no type,
                            // or a plain Entity, joins the null group.
                            if ((type == null && currentType == null) ||
                                    (type != null && type.equals(currentType)))
                            {
                                children.add((Entity)object);
                            }
                        }
                    }
                }

                return children;
            }

            return Collections.emptyList();
        }

        /**
         * Collects the hyperlinks of every child whose user object is an Entity into a scratch
         * set, then adds them to links. When recursive is false, it keeps only links whose
         * hasFilter reports this group's class-and-type filter.
         */
        void getCurrentHyperlinks(HashSet<Hyperlink> links, boolean recursive)
        {
            HyperlinkPlugin hp = HyperlinkPlugin.getInstance();
            HashSet<Hyperlink> childLinks = new HashSet<Hyperlink>();
            Enumeration<? extends MutableTreeTableNode> children = children();
            while (children.hasMoreElements())
            {
                MutableTreeTableNode child = children.nextElement();
                if (child.getUserObject() instanceof Entity)
                {
                    hp.collectHyperlinks((Item)child.getUserObject(), childLinks);
                }
            }

            if (!recursive)
            {
                Object type = getUserObject();
                ClassAndIdentityFilter filter = new ClassAndIdentityFilter(
                    clazz, IdentificationType.TYPE, type);
                Iterator<Hyperlink> iterator = childLinks.iterator();
                while (iterator.hasNext())
                {
                    Hyperlink link = iterator.next();
                    if (!link.hasFilter(filter))
                    {
                        iterator.remove();
                    }
                }
            }
            links.addAll(childLinks);
        }

        /**
         * Asks for the unfiltered child links with recursive set to true, so any hyperlink on any
         * child entity makes this true.
         */
        @Override
        public boolean containsHyperlinksRecursive(
            Collection<Hyperlink> links, Collection<HyperlinkTemplate> templates)
        {
            HashSet<Hyperlink> myLinks = new HashSet<Hyperlink>();
            getCurrentHyperlinks(myLinks, true);
            return !myLinks.isEmpty();
        }

        public boolean hasHyperlinks()
        {
            return false;
        }
    }

    /**
     * Top node; its children are one ClassNode per distinct runtime class among the components,
     * ordered by CLASS_NAME_COMPARATOR.
     */
    private class RootNode
        extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1;

        public RootNode()
        {
            // The empty user object is not what gets displayed; toString supplies the root's label
            // from the outer tree.
            super("");
        }

        @Override
        protected Comparator getComparator()
        {
            return CLASS_NAME_COMPARATOR;
        }

        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new ClassNode((Class)item);
        }

        @Override
        protected Collection getChildren()
        {
            HashSet newClasses;
            synchronized (components)
            {
                newClasses = new HashSet(51);

                Iterator iter = components.iterator();
                while (iter.hasNext())
                {
                    Object object = iter.next();
                    // getClass gives the concrete class, so a component of a class and one of its
                    // subclass produce two entries, while the set drops repeats.
                    newClasses.add(object.getClass());
                }
            }
            return newClasses;
        }

        @Override
        public String toString()
        {
            return ClassTree.this.getRootNodeName();
        }
    }

    /**
     * Expands the selection into entities. An entity row adds itself, a type-group row adds every
     * current child entity, and class or root rows add nothing. The list does not drop duplicates,
     * so selecting a group and one of its entities lists that entity twice.
     */
    @Override
    public Collection<Item> getSelectedNodeValues()
    {
        int[] rows = getSelectedRows();
        ArrayList<Item> nodes = new ArrayList<Item>(rows.length);
        for (int i = 0; i < rows.length; i++)
        {
            IObjectTreeTableNode node = (IObjectTreeTableNode)getValueAt(rows[i], 0);
            Object userObject = node.getUserObject();
            if (userObject instanceof Entity)
            {
                nodes.add((Entity)userObject);
            }
            else if (node instanceof ConstructionTypeNode)
            {
                // The cast to Entity holds because ConstructionTypeNode builds its children from
                // the Entity values of its getChildren.
                @SuppressWarnings("unchecked")
                Enumeration<? extends MutableTreeTableNode> children = node.children();
                while (children.hasMoreElements())
                {
                    Object object = children.nextElement().getUserObject();
                    nodes.add((Entity)object);
                }
            }
        }

        return nodes;
    }

    /**
     * Entity rows all add the same FixedFilter.INSTANCE, so the set holds it at most once. Each
     * selected group row adds a class-and-type filter for its class and type value, and class or
     * root rows add nothing.
     */
    @Override
    Collection<HyperlinkFilter<Item>> getSelectedFilters()
    {
        HashSet<HyperlinkFilter<Item>> filters = new HashSet<HyperlinkFilter<Item>>();

        int[] rows = getSelectedRows();

        for (int i = 0; i < rows.length; i++)
        {
            IObjectTreeTableNode node = (IObjectTreeTableNode)getValueAt(rows[i], 0);
            Object userObject = node.getUserObject();
            if (userObject instanceof Entity)
            {
                filters.add(HyperlinkFilter.FixedFilter.INSTANCE);
            }
            else if (node instanceof ConstructionTypeNode)
            {
                Object type = node.getUserObject();
                filters.add(new ClassAndIdentityFilter(
                    ((ConstructionTypeNode)node).clazz, IdentificationType.TYPE, type));
            }
        }

        return filters;
    }

    /**
     * Entity rows add their hyperlinks only when the entity is an SEntity. Group rows use the
     * non-recursive path, so they add only their entities' links that carry the group's filter.
     * The set merges links reached through several rows.
     */
    @Override
    Collection<Hyperlink> getCurrentHyperlinks()
    {
        HashSet<Hyperlink> links = new HashSet<Hyperlink>();

        int[] rows = getSelectedRows();
        HyperlinkPlugin hp = HyperlinkPlugin.getInstance();

        for (int i = 0; i < rows.length; i++)
        {
            IObjectTreeTableNode node = (IObjectTreeTableNode)getValueAt(rows[i], 0);
            Object userObject = node.getUserObject();
            if (userObject instanceof Entity)
            {
                Entity entity = (Entity)userObject;
                if (entity instanceof SEntity)
                {
                    hp.collectHyperlinks(entity, links);
                }
            }
            else if (node instanceof ConstructionTypeNode)
            {
                ConstructionTypeNode typeNode = (ConstructionTypeNode)node;
                typeNode.getCurrentHyperlinks(links, false);
            }
        }
        return links;
    }
}
