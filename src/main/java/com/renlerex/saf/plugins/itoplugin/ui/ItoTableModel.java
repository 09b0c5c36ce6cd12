/*
 * Exposes an ItoSettings as a Swing table model and reports zero rows and columns while no
 * settings are set. Column names and classes come from each ItoColumn, and reads pass straight to
 * settings.getValue. Writes are checked against the range and applied only to editable columns.
 * Classification and custom-color columns first push the new value onto the row's components, then
 * the row stores it. isCellEditable rules out viewer sessions and material columns, which ItoTable
 * edits through a dialog instead.
 */
package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ClassificationColumn;
import com.renlerex.saf.plugins.itoplugin.data.CustomColorColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoRow;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.sai.pmi.IComponent;

import javax.swing.table.AbstractTableModel;

final class ItoTableModel extends AbstractTableModel {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Null means there is nothing to show, and every query then returns empty, zero or null.
     */
    private ItoSettings settings = null;
    
    ItoSettings getSettings() {
        return settings;
    }
    
    void setSettings(ItoSettings settings) {
        this.settings = settings;
        // A structure change makes the table rebuild its columns for the new settings.
        fireTableStructureChanged();
    }
    
    public ItoRow getRow(int rowIndex) {
        // Returns null with no settings or when the index is past the last row.
        return (settings != null && rowIndex < settings.getRows().length)
            ? settings.getRows()[rowIndex]
            : null;
    }
    
    public int getColumnCount() {
        return (settings != null) ? settings.getColumns().size() : 0;
    }
    
    public int getRowCount() {
        return (settings != null) ? settings.getRows().length : 0;
    }
    
    ItoColumn getItoColumn(int columnIndex) {
        // The bounds check lets callers such as getCellEditor and getColumnName get null instead
        // of an exception.
        return (settings != null && (columnIndex >= 0 && columnIndex < settings.getColumns().size()))
            ? settings.getColumns().get(columnIndex)
            : null;
    }
    
    @Override
    public String getColumnName(int columnIndex) {
        ItoColumn itoColumn = getItoColumn(columnIndex);
        return (itoColumn != null) ? itoColumn.getName() : "";
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        return (settings != null) ? settings.getValue(rowIndex, columnIndex) : null;
    }
    
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Writes out of range are dropped silently, with no event.
        if (columnIndex >= 0 && columnIndex < getColumnCount() &&
            rowIndex >= 0 && rowIndex < getRowCount()) {
            setValue(value, rowIndex, columnIndex);
        }
    }
    
    private void setValue(Object value, int rowIndex, int columnIndex) {
        ItoColumn itoColumn = settings.getColumn(columnIndex);
        // A non-editable column ignores the write and fires nothing.
        if (itoColumn.isEditable()) {
            ItoRow[] rows = settings.getRows();
            if (itoColumn instanceof ClassificationColumn && value instanceof String) {
                String string = (String) value;
                ClassificationColumn cColumn = (ClassificationColumn) itoColumn;
                Classification c =
                        ClassificationPlugin.getInstance().getClassification(
                                cColumn.getClassification());
                // The string is written to every component of the row only when the named
                // classification exists, and then the classification panel is refreshed.
                if (c != null) {
                    // Set the classification value for all components and update the UI
                    for (IComponent component : rows[rowIndex].getComponents()) {
                        c.setClassification((Entity) component, string);
                    }
                    ClassificationPlugin.getInstance().getClassificationPanel().updateData();
                }
            } else if (itoColumn instanceof CustomColorColumn && value instanceof MaterialInfo) {
                MaterialInfo materialInfo = (MaterialInfo) value;
                CustomColorColumn colorColumn = (CustomColorColumn) itoColumn;
                // Set the new material and color as the component's material and color
                colorColumn.setMaterialInfo(settings, rowIndex, materialInfo);
            }
            
            // The raw value is stored in the row for every editable column, even when the
            // classification lookup failed.
            rows[rowIndex].setValue(value, columnIndex);
            // A full data change, which also makes JTable clear its selection.
            fireTableDataChanged();
        }
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        ItoColumn itoColumn = getItoColumn(columnIndex);
        // Object.class makes an unknown column fall back to the default renderer.
        return (itoColumn != null) ? itoColumn.getColumnClass() : Object.class;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        ItoColumn itoColumn = getItoColumn(columnIndex);
        
        // Material columns are never edited in place here, so their values change only through
        // setValueAt.
        return !Session.isViewer() &&
            (itoColumn != null && itoColumn.getColumnClass() !=
                MaterialInfo.class && itoColumn.isEditable());
    }
    
}
