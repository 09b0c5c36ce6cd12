/*
 * Default renderer and editor plumbing for property references shown in a filter table. Rendering
 * goes through a delegate renderer and then copies a label's text into its tooltip. Editing uses a
 * text-field editor, either built on first request or set from outside. Subclasses replace the
 * delegate renderer or choose an editor per operator.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract super class for any {@link PropertyReference}, implementing a few methods as default.
 * 
 */
public abstract class AbstractPropertyReference implements PropertyReference
{
    static final long serialVersionUID = 7390803986618148091L;

    /**
     * Static, so one renderer serves every instance and every cell in turn.
     */
    private static TableCellRenderer cellRenderer = new DefaultTableCellRenderer();

    /**
     * Transient, so it is null after deserialization, and getEditorDelegate then builds a fresh
     * text editor.
     */
    private transient TableCellEditor cellEditor = null;

    public TableCellRenderer getRendererDelegate()
    {
        return cellRenderer;
    }

    public TableCellEditor getEditorDelegate()
    {
        if (cellEditor == null)
        {
            DefaultCellEditor tempEditor = new DefaultCellEditor(new JTextField());
            cellEditor = tempEditor;
        }
        return cellEditor;
    }

    /**
     * A null argument is ignored and the current editor is kept. A DefaultCellEditor passed in is
     * switched to start editing on a double click, but the one built in getEditorDelegate is not.
     */
    public void setEditorDelegate(TableCellEditor ce)
    {
        if (ce != null)
        {
            if (ce instanceof DefaultCellEditor)
            {
                // Only react to double click in table
                ((DefaultCellEditor)ce).setClickCountToStart(2);
            }
            cellEditor = ce;
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean b1, boolean b2, int i, int j)
    {
        // Copying the label text into the tooltip lets a value wider than the cell be read on
        // hover.
        Component comp = getRendererDelegate().getTableCellRendererComponent(table, obj, b1, b2, i, j);
        // Set tooltip text
        if (comp instanceof JLabel)
        {
            ((JLabel)comp).setToolTipText(((JLabel)comp).getText());
        }
        return comp;
    }

    /**
     * Returns the field as it stands, so the result is null until getEditorDelegate or
     * setEditorDelegate has run. The class and operator are ignored here.
     */
    @Override
    public TableCellEditor getTableCellEditor(Class<?> clazz, OperatorInterface operator)
    {
        return cellEditor;
    }

}
