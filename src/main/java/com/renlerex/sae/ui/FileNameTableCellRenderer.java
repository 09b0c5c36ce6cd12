/*
 * Renders File and String table cells as recent-file entries with an optional icon. Each call
 * picks the icon again: directories and Strings get the open action's small icon, and other files
 * get a per-file icon from ProductModelHandlingPlugin. When showIcon is false, no icon is shown. A
 * File's text comes from getFormattedFileName, and the tooltip repeats whatever text the label
 * currently holds.
 */
package com.renlerex.sae.ui;

import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Component;
import java.io.File;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for {@link File} and {@link String} objects for showing them as recent files.
 * For {@link String} objects, also a pre-defined icon is rendered.
 *
 */
public class FileNameTableCellRenderer
    extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final boolean showIcon;
    private final Icon openIcon;

    /**
     * @param showIcon show icon of containing items.
     */
    public FileNameTableCellRenderer(boolean showIcon) {
        super();
        this.showIcon = showIcon;
        // The icon is read once at construction, so the plugin and its open action must already
        // exist when the renderer is created.
        this.openIcon = (Icon)ProductModelHandlingPlugin.getInstance().getOpenAction().getValue(Action.SMALL_ICON);
    }

    public FileNameTableCellRenderer() {
        // With no argument, icons are shown.
        this(true);
    }

    @Override
    public String getToolTipText() {
        // The tooltip mirrors the label text, so a long "name [parent]" entry can be read in full
        // when the column is narrow.
        return getText();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // The icon is reset on every call because one component is reused for all cells. Without
        // this reset, a previous cell's icon would appear on cells with other values.
        Icon icon = null;
        if (value instanceof File) {
            File file = (File)value;
            if (showIcon) {
                if (file.isDirectory()) {
                    icon = openIcon;
                } else {
                    icon = ProductModelHandlingPlugin.getInstance().getRecentFileIcon(file);
                }
            }
            value = getFormattedFileName(file);
        } else if (value instanceof String && showIcon) {
            icon = openIcon;
        }
        setIcon(icon);

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
            row, column);
    }

    /**
     * Creates a formatted name for a {@link File}.
     */
    protected String getFormattedFileName(File file) {
        // For example, /data/models/a.txt becomes "a.txt [/data/models]", a directory shows its
        // absolute path, and a bare "a.txt" with no parent shows only "a.txt".
        String formattedName = "";
        if (file.isDirectory()) {
            formattedName = file.getAbsolutePath();
        } else {
            if (file.getParent() != null) {
                formattedName = file.getName() + " [" + file.getParent().toString() + "]";
            } else {
                formattedName = file.getName();
            }
        }
        return formattedName;
    }
}
