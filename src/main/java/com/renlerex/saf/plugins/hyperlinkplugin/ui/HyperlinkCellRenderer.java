/*
 * Renders a tree table cell as an icon without text. The normal hyperlink icon means the row's own
 * item has hyperlinks. The grey icon means the row is collapsed and some node found by its
 * depth-first enumeration holds an item with hyperlinks. No icon is shown otherwise, or when the
 * plugin has no hyperlinks or templates at all. Both icons are static and are created when the
 * class loads.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;

import java.awt.Component;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreeNode;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Checks if item has applicable hyperlinks and shows a matching icon.
 */
public class HyperlinkCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * Reuses the leaf icon that the item tree renderer gives to hyperlinks.
     */
    protected static final Icon normalIcon =
        new ItemTreeCellRenderer().getLeafIcon(Hyperlink.class);

    /**
     * The resource path comes from the plugin's strings and is resolved relative to
     * HyperlinkTableCellRenderer, during static initialization.
     */
    protected static final Icon greyIcon =
        new ImageIcon(HyperlinkTableCellRenderer.class.getResource(HyperlinkPlugin
            .getInstance().getString("HyperlinkPlugin.GRAYSCALE_ICON")));

    final HyperlinkPlugin hyperlinkPlugin = HyperlinkPlugin.getInstance();

    /*
     * (non-Javadoc)
     * @see
     * javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     * java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        // check if the Item has any hyperlinks
        boolean useHyperlinkIcon = false;
        boolean useGrayScaleIcon = false;

        // Values that are not tree table nodes get no icon.
        if (value instanceof IObjectTreeTableNode)
        {
            // A quick exit: when the plugin knows no hyperlinks or templates, no item is checked.
            if (!hyperlinkPlugin.getCurrentHyperlinksAndHyperlinkTemplates().isEmpty())
            {

                // One set serves both checks. The descendant scan only runs when the own-item
                // check left the set empty, so a non-empty set there means a descendant was found.
                Set<Hyperlink> links = new HashSet<Hyperlink>();

                IObjectTreeTableNode node = (IObjectTreeTableNode)value;
                // check for object's own Hyperlinks
                Object object = node.getUserObject();
                if (object instanceof Item)
                {
                    Item item = (Item)object;
                    hyperlinkPlugin.collectHyperlinks(item, links);
                    useHyperlinkIcon = !links.isEmpty();
                }
                if (!useHyperlinkIcon)
                // no Hyperlinks, check if any of the children has
                {
                    // The table is assumed to be a JXTreeTable whenever the own item has no
                    // hyperlinks.
                    JXTreeTable treeTable = (JXTreeTable)table;
                    // Expanded rows skip the scan, because their descendants are visible rows that
                    // show their own icons.
                    if (!treeTable.isExpanded(row))
                    {
                        Enumeration<TreeNode> e = node.depthFirstEnumeration();
                        while (e.hasMoreElements())
                        {

                            TreeNode child = e.nextElement();
                            if (child instanceof IObjectTreeTableNode)
                            {
                                object = ((IObjectTreeTableNode)child).getUserObject();
                                if (object instanceof Item)
                                {

                                    hyperlinkPlugin.collectHyperlinks((Item)object, links);
                                    if (links.size() > 0)
                                    {
                                        useGrayScaleIcon = true;
                                        // The first descendant with hyperlinks settles the grey
                                        // icon, so the rest of the enumeration is not walked.
                                        break;
                                    }

                                }
                            }
                        }
                    }
                }

            }
        }

        // The grey icon is only chosen when the own-item check failed, so at most one icon
        // applies.
        if (useGrayScaleIcon)
        {
            setIcon(greyIcon);
        }
        else if (useHyperlinkIcon)
        {
            setIcon(normalIcon);
        }
        else
        {
            setIcon(null);
        }

        // Passing an empty string makes the inherited renderer set blank text and leaves only the
        // icon.
        value = "";// to hide the text
        return super.getTableCellRendererComponent(
            table,
            value,
            isSelected,
            hasFocus,
            row,
            column);

    }

    /**
     * Calls the inherited renderer with the caller's value, so the value's text is shown and the
     * icon choice above is skipped.
     */
    protected Component getDefaultTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        return super.getTableCellRendererComponent(
            table,
            value,
            isSelected,
            hasFocus,
            row,
            column);
    }
}
