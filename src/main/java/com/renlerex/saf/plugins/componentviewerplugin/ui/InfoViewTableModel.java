package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.PropertyValueAndInheritance;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of the properties of a property set with their inheritance from the type. Both
 * columns hold the PropertyValueAndInheritance of the row, which the renderers show as the name and
 * the value. The rows follow the given list, also when it is sorted later.
 */
public class InfoViewTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<PropertyValueAndInheritance> properties;

    public InfoViewTableModel(List<PropertyValueAndInheritance> properties) {
        this.properties = properties;
    }

    @Override
    public int getRowCount() {
        return properties.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return ComponentViewerPlugin.getInstance().getResources().getString(
            column == ComponentViewTableModel.NAME_COLUMN ? "ComponentViewTableModel.PROPERTY_COLUMN"
                : "ComponentViewTableModel.VALUE_COLUMN");
    }

    @Override
    public Object getValueAt(int row, int column) {
        return properties.get(row);
    }
}
