package com.renlerex.sae.renlerex.construction.ui;

import com.renlerex.sai.pmi.IObject;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer showing model items with the icon of their class, as in the trees, and their
 * display name.
 */
public class ItemTableCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    private final ItemTreeCellRenderer itemRenderer = new ItemTreeCellRenderer();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setIcon(itemRenderer.getObjectLeafIcon(value));
        if (value instanceof IObject)
        {
            setText(((IObject) value).getDisplayName());
        }
        return this;
    }
}
