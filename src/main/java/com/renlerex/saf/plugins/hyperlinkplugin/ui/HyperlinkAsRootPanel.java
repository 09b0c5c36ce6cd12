/*
 * Builds a tree table whose top level lists hyperlinks. The root shows either the single hyperlink
 * given to the constructor, or every hyperlink of the current model followed by a templates group
 * node when templates exist. Each hyperlink node lists its non-fixed filters and then the related
 * items that none of those filters accepts. The templates group lists each template, and each
 * template lists the model entities its total filter accepts. All children are computed on request
 * from the current model and the plugin's current templates.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

public final class HyperlinkAsRootPanel extends HyperlinkPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Null means the root lists all hyperlinks of the current model together with the templates
     * group.
     */
    private final Hyperlink currentHyperlink;

    public HyperlinkAsRootPanel(Hyperlink hyperlink)
    {
        this.currentHyperlink = hyperlink;

        setName(getClass().getSimpleName());
        // The root is set after the field is assigned, because the root reads it when computing
        // children.
        setRoot(new HyperlinkRootNode());
    }

    public HyperlinkAsRootPanel()
    {
        currentHyperlink = null;
        setName(getClass().getSimpleName());
        setRoot(new HyperlinkRootNode());
    }

    /**
     * Root node. Displays nodes for all hyperlinks.
     */
    private final class HyperlinkRootNode extends IObjectTreeTableNode
    {
        public HyperlinkRootNode()
        {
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
            // The only child that is not a hyperlink is the TemplatesNode.class marker added by
            // getChildren, so every other object becomes the templates group.
            if (item instanceof Hyperlink)
            {
                return new HyperlinkNode((Hyperlink)item);
            }
            return new TemplatesNode();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
         */
        @Override
        protected Collection getChildren()
        {
            // A list keeps hyperlinks in the order findAll delivers them and puts the templates
            // marker last.
            ArrayList<Object> children = new ArrayList<Object>();
            if (currentHyperlink == null)
            {
                //Collect all hyperlink from the model
                SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                if (model != null)
                {
                    ArrayList<Hyperlink> hyperlinks = new ArrayList<Hyperlink>();
                    model.findAll(Hyperlink.class, hyperlinks);
                    children.addAll(hyperlinks);
                }
                if (!HyperlinkPlugin.getInstance().getCurrentHyperlinkTemplates().isEmpty())
                {
                    // The class object serves as a marker child that create turns into a
                    // TemplatesNode.
                    children.add(TemplatesNode.class);
                }
            }
            else
            {
                // A panel for one hyperlink shows only that hyperlink and no templates group.
                children.add(currentHyperlink);
            }

            return children;
        }
    }

    /**
     * Represents an hyperlink template.
     */
    protected final class TemplateNode extends IObjectTreeTableNode
    {
        public TemplateNode(HyperlinkTemplate template)
        {
            super(template);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#create(java.lang.Object)
         */
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new IObjectTreeTableLeafNode(item);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
         */
        @Override
        protected Collection getChildren()
        {
            // Stays empty when no model is current.
            Collection<SEntity> children = new Vector<SEntity>();
            HyperlinkTemplate link = (HyperlinkTemplate)userObject;
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (model != null)
            {
                SEntity[] entities = model.findAll(SEntity.class, link.getTotalFilter());
                children.addAll(Arrays.asList(entities));
            }
            return children;
        }
    }

    /**
     * Represents hyperlink templates - helper structure element for the template component
     */
    protected final class TemplatesNode extends IObjectTreeTableNode
    {
        private TemplatesNode()
        {
            // The user object is the same class marker that the root adds as a child.
            super(TemplatesNode.class);

        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#create(java.lang.Object)
         */
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new TemplateNode((HyperlinkTemplate)item);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
         */
        @Override
        protected Collection getChildren()
        {
            return HyperlinkPlugin.getInstance().getCurrentHyperlinkTemplates();
        }

        @Override
        public String toString()
        {
            // The group is labelled with a plugin string rather than its user object.
            return HyperlinkPlugin.getInstance().getString("HyperlinkAsRootPanel.HyperlinkTemplates");
        }
    }

    /**
     * Represents an hyperlink.
     */
    private static final class HyperlinkNode extends IObjectTreeTableNode
    {
        /**
         * Represents an hyperlink.
         * 
         * @param hyperlink hyperlink
         */
        public HyperlinkNode(Hyperlink hyperlink)
        {
            super(hyperlink);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#create(java.lang.Object)
         */
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new IObjectTreeTableLeafNode(item);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.renlerex.sae.ui.IObjectTreeTableNode#getChildren()
         */
        @Override
        protected Collection getChildren()
        {
            // The children are this hyperlink's non-fixed filters in getFilters order, followed by
            // the related items in sorted order that none of them accepts. Example: filter F
            // accepts item A of the related items {A, B}, giving [F, B].
            Hyperlink link = (Hyperlink)userObject;
            // Collect all related items
            SortedSet<Item> related = link.getRelated(HyperlinksTo.class, true);
            Collection<HyperlinkFilter<Item>> filters = link.getFilters();
            ArrayList<Object> children = new ArrayList<Object>(filters.size());
            for (HyperlinkFilter<Item> filter : filters)
            {
                // The fixed filter is matched by identity and is neither shown nor used to remove
                // items.
                if (filter != HyperlinkFilter.FixedFilter.INSTANCE)
                {
                    // Filters are all added as children
                    children.add(filter);
                    Iterator<Item> iter = related.iterator();
                    while (iter.hasNext())
                    {
                        if (filter.accept(iter.next()))
                        {
                            // Remove if accepted by the filter
                            iter.remove();
                        }
                    }
                }
            }
            children.addAll(related);
            return children;
        }
    }
}
