/*
 * Supplies the four columns of the space grouping tree table: the tree node itself, the element
 * type, the space group type and the area, each read from the node's user object. Headers come
 * from the plugin's resource bundle, and the values are read-only because setValueAt throws.
 */
package com.renlerex.saf.plugins.spacegroupingplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpatialElement;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;

/**
 * The model which is used in the space grouping tree table.
 *
 **/
class SpaceGroupingTreeTableModel extends IObjectTreeTableModel
{
    /**
     * Column indices. getColumnCount returns 4 to match, and the panel uses SPACE_COLUMN to find
     * the tree column and cast its cell to a node.
     */
    public static final int SPACE_COLUMN = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int GROUP_TYPE_COLUMN = 2;
    public static final int AREA_COLUMN = 3;

    /**
     * Set by the constructor and used for header strings, so getColumnName needs it non-null.
     */
    SpaceGroupingPlugin plugin = null;

    /**
     * Creates a TreeTableModel using a root node.
     */
    public SpaceGroupingTreeTableModel(SpaceGroupingPlugin plugin, IObjectTreeTableNode root)
    {
        super(root);
        this.plugin = plugin;
    }

    @Override
    public int getColumnCount()
    {
        return 4;
    }

    @Override
    public String getColumnName(int column)
    {
        switch (column) {
        case SPACE_COLUMN:
            return plugin.getResources().getString("SpaceGroupingTable.SpaceColumn");
        case TYPE_COLUMN:
            return plugin.getResources().getString("SpaceGroupingTable.TypeColumn");
        case GROUP_TYPE_COLUMN:
            return plugin.getResources().getString("SpaceGroupingTable.GroupingTypeColumn");
        case AREA_COLUMN:
            return plugin.getResources().getString("SpaceGroupingTable.AreaColumn");
        default:
            // Fallback header for an index outside 0 to 3.
            return "unknown column. Index = " + column;
        }
    }

    @Override
    public Class getColumnClass(int column)
    {
        switch (column) {
        // The first column contains the objects.
        case SPACE_COLUMN:
            // TREE_COLUMN_CLASS marks the tree column. AREA_COLUMN reports AreaFormat, so the
            // renderer the panel registers for that class draws it.
            return TREE_COLUMN_CLASS;

        case AREA_COLUMN:
            return AreaFormat.class;

        default:
            return Object.class;
        }
    }

    @Override
    public Object getValueAt(Object object, int column)
    {
        IObjectTreeTableNode node = (IObjectTreeTableNode)object;
        final Object userObject = node.getUserObject();

        // A deleted entity yields null in every column, the tree column included, so its row shows
        // no values.
        if ((userObject instanceof Entity) && (((Entity)userObject).isDeleted())) {
            return null;
        }

        switch (column) {
        case SPACE_COLUMN:
            return node;

        case TYPE_COLUMN:
            // Type is shown only for SElement and SSpatialElement user objects, with true passed
            // to getType; other objects show nothing.
            if ((userObject instanceof SElement) || (userObject instanceof SSpatialElement)) {
                return ((SEntity)userObject).getType(true);
            }
            return null;

        case GROUP_TYPE_COLUMN:
            if ((userObject instanceof SSpace)) {
                // Group type and area apply only to SSpace rows, which read the spaceGroupType
                // value and the area field directly.
                return ((SSpace)userObject).spaceGroupType.getValue();
            } else {
                return null;
            }

        case AREA_COLUMN:
            if (userObject instanceof SSpace) {
                return ((SSpace)userObject).area;
            } else {
                return null;
            }

        default:
            return null;
        }
    }

    @Override
    public void setValueAt(Object object, Object value, int column)
    {
        // Any attempt to edit a cell throws UnsupportedOperationException.
        throw new UnsupportedOperationException("setValueAt not supported");
    }
}
