/*
 * Shows a table cell on one line: each line break, with the whitespace around it, becomes one
 * space, and the full text becomes the tooltip.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows text cells of the issue list on one line, with the whole text as tooltip.
 */
public class StringTableCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        // A null value is shown as empty text.
        String text = value == null ? "" : value.toString();
        // Example: "a \n  b" is shown as "a b".
        super.getTableCellRendererComponent(table, text.replaceAll("\\s*\\n\\s*", " "), isSelected, hasFocus, row,
                                            column);
        // Blank text gets a null tooltip, which shows no tooltip for that cell.
        setToolTipText(text.trim().isEmpty() ? null : text);
        return this;
    }
}
