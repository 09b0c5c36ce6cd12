package com.renlerex.saf.plugins.filteringplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * PropertyComboBoxPanelCellEditor is a table cell editor that offers the property references of
 * the entity class of the edited cell, using a PropertyComboBoxPanel.
 * <p>
 * Subclass must implement a getEntityClass() method, which determines the class the user selected
 * from the table.
 */
public abstract class PropertyComboBoxPanelCellEditor extends ComboBoxPanelCellEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Remembered only so stopCellEditing can repaint it; not serialized.
     */
    private transient JTable table;

    /**
     * Creates new instance of PropertyComboBoxPanelCellEditor
     */
    public PropertyComboBoxPanelCellEditor() {
        super(new PropertyComboBoxPanel());
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // stopCellEditing relies on this field, so it must not run before this method.
        this.table = table;
        JComboBox cb = (JComboBox) getComponent();

        Class clazz = getEntityClass(table, row, column);
        PropertyReference[] properties = FilteringPlugin.getInstance().getPropertiesForClass(clazz);

        // remove old elements and add the real ones
        ArrayList<PropertySetPropertyReference> psetReferences = new ArrayList<>();
        // Assumes the combo box uses a DefaultComboBoxModel.
        DefaultComboBoxModel m = (DefaultComboBoxModel) cb.getModel();
        // Property set references collected from earlier edits are kept across rows. They are
        // walked in order, so [A, B] comes back as A, B after the class properties.
        for (int i = 0; i < m.getSize(); i++) {
            if (m.getElementAt(i) instanceof PropertySetPropertyReference) {
                psetReferences.add((PropertySetPropertyReference) m.getElementAt(i));
            }
        }
        m.removeAllElements();
        for (PropertyReference propertyReference : properties) {
            m.addElement(propertyReference);
        }
        for (PropertySetPropertyReference propertySetPropertyReference : psetReferences) {
            m.addElement(propertySetPropertyReference);
        }

        // Selected before the dialog is updated, so the cell shows its value at once.
        m.setSelectedItem(value);

        // setClass of the combobox panel
        PropertyReference current = null;
        // A bare IdentificationType is wrapped so the dialog can mark its card as current.
        if (value instanceof IdentificationType) {
            current = new IdentificationPropertyReference((IdentificationType) value);
        } else if (value instanceof PropertyReference) {
            current = (PropertyReference) value;
        }
        ((PropertyComboBoxPanel) getComboBoxPanel()).setClass(clazz, current);

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Returns the entity class that user has chosen.
     *
     * @param table the table that contains the entities
     * @param row the index of the row in question
     * @param column the index of the column in question
     *
     * @return The class that the user has chosen
     */
    protected abstract Class<? extends Entity> getEntityClass(JTable table, int row, int column);

    @Override
    public boolean stopCellEditing() {
        boolean returnValue = super.stopCellEditing();
        // Repaints the whole table so the committed value shows outside the editor too.
        table.repaint();
        return returnValue;
    }

}
