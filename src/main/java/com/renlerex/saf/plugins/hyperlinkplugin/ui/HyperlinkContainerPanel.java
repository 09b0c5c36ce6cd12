package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.sae.ui.IObjectTreeTableLeafNode;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkContainer;

import java.util.Collection;

/**
 * Panel for representing the hyperlinks of a container.
 */
public class HyperlinkContainerPanel extends HyperlinkPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Root node of hyperlink panel. Its child nodes are the hyperlinks of the container
     */
    private final class RootNode extends IObjectTreeTableNode
    {
        /**
         * @param container the container whose hyperlinks are shown
         */
        RootNode(HyperlinkContainer container)
        {
            super(container);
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
            // The user object is always the container given to the constructor.
            HyperlinkContainer container = (HyperlinkContainer)getUserObject();
            return container.getHyperlinks();
        }
    }

    public HyperlinkContainerPanel(HyperlinkContainer container)
    {
        RootNode rootNode = new RootNode(container);
        setRoot(rootNode);
        // getChildCount fetches the container's hyperlinks. An empty container hides the root so
        // the tree appears blank.
        treeTable.setRootVisible(rootNode.getChildCount() > 0);
    }

}
