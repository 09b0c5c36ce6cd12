/*
 * Renders a model cell as the model's display name, with the absolute path of the model's file
 * from the plugin as tooltip. The tooltip is empty when the plugin returns no file.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.sai.pmi.IModel;

import java.awt.Component;
import java.io.File;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Model table cell renderer.
 */
class ModelTableCellRenderer<T extends IModel> extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    private final ModelHandlingPlugin<T> plugin;

    ModelTableCellRenderer(ModelHandlingPlugin<T> plugin)
    {
        this.plugin = plugin;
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
        // Each cell value must be a non-null model of type T; the cast is unchecked and
        // getDisplayName is called on it.
        T model = (T) value;
        File file = this.plugin.getFile(model);
        String tooltipText = (file != null ? file.getAbsolutePath() : "");
        setToolTipText(tooltipText);
        // The display name replaces the model before the default renderer turns the value into
        // label text.
        value = model.getDisplayName();
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

}
