/*
 * Renders report table cells by choosing a delegate for each value. A null cell shows a centred
 * dash. A Double goes to a unit-formatted or number-formatted renderer when one was given.
 * Anything else is drawn right-aligned by the default renderer. The format constructors chain to
 * the no-argument one, so every instance has the null delegate and right alignment.
 */
package com.renlerex.constraints.construction;

import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class FormattedReportTableCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    private FormattedTableCellRenderer doubleDelegate = null;
    private DefaultTableCellRenderer nullDelegate = null;

    public FormattedReportTableCellRenderer()
    {
        // A separate delegate lets the dash be centred while this renderer stays right-aligned.
        nullDelegate = new DefaultTableCellRenderer();
        nullDelegate.setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public FormattedReportTableCellRenderer(UnitFormat format)
    {
        // With the no-argument constructor the Double delegate stays null, so Double cells fall
        // back to default rendering.
        this();
        doubleDelegate = new FormattedTableCellRenderer(format);
    }

    public FormattedReportTableCellRenderer(NumberFormat format)
    {
        this();
        doubleDelegate = new FormattedTableCellRenderer(format);
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        // Render without focus when the table has only one column.
        if (hasFocus && table.getColumnCount() == 1)
        {
            hasFocus = false;
        }
        if (value == null)
        {
            // Every null cell shows a dash, whatever the column type.
            value = "-";
            return nullDelegate.getTableCellRendererComponent(
                table,
                value,
                isSelected,
                hasFocus,
                row,
                column);
        }
        else if (value instanceof Double && doubleDelegate != null)
        {
            // A Double reaches this branch only when a format constructor was used; otherwise it
            // falls through to the right-aligned default below.
            return doubleDelegate.getTableCellRendererComponent(
                table,
                value,
                isSelected,
                hasFocus,
                row,
                column);
        }
        else
        {
            // Strings and other non-null values, and Doubles without a format, use this renderer's
            // own right alignment.
            return super.getTableCellRendererComponent(
                table,
                value,
                isSelected,
                hasFocus,
                row,
                column);
        }
    }
}
