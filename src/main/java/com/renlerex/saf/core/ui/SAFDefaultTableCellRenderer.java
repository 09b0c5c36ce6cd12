/*
 * Table renderer that shows the localized text under SafDefaultTableCellRenderer.Emptyrow in place
 * of a null or empty cell value.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.Application;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders an empty cell with the text of an empty row.
 */
public class SAFDefaultTableCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        if (value == null || value.toString().isEmpty())
        {
            // Only the displayed text changes. The model value stays as it is.
            value = Application.getResources().getString("SafDefaultTableCellRenderer.Emptyrow");
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
