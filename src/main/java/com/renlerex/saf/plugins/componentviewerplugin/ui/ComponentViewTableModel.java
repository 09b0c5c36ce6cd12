package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.TimeConsumingCalculator;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerUtils;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model for ComponentViewPanel. This is table has two columns: the name of the Property
 * and the value. For invalid propreties the value is always the {@link Property Property object}
 * passed to the {@link #getValueAt(int, int) getValueAt} -method.
 *
 */
public class ComponentViewTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
    private ResourceBundle res = ComponentViewerPlugin.getInstance().getResources();

    public final static int NAME_COLUMN = 0;
    public final static int VALUE_COLUMN = 1;

    /**
     * Built once from the first instance's bundle; every later model shares this same Vector as
     * its header.
     */
    private static Vector COLUMN_NAMES = null;

    /**
     * Creates the ComponentViewTableModel object.
     *
     * @param   rowcount  the initial rowcount for the table.
     * @see     DefaultTableModel#DefaultTableModel(int, int)
     */
    public ComponentViewTableModel(int rowcount) {
        super(rowcount, 2 /* columns */);
        if (COLUMN_NAMES == null) {
            COLUMN_NAMES = new Vector(2);
            COLUMN_NAMES.add(res.getString("ComponentViewTableModel.PROPERTY_COLUMN"));
            COLUMN_NAMES.add(res.getString("ComponentViewTableModel.VALUE_COLUMN"));
        }
        // The shared vector has exactly two entries, matching the two columns the super
        // constructor set up.
        columnIdentifiers = COLUMN_NAMES;
    }

    /**
     * Constructor for ComponentViewTableModel..
     *
     * @param   entity  entity that will be used to initialize the model.
     * @param   types   identification type.
     */
    public ComponentViewTableModel(Entity entity, IdentificationType[] types) {
        // Starts with no rows and appends one row per identification type, in array order.
        this(0);
        for (int i = 0; i < types.length; i++) {
            addRow(types[i].getRow(entity));
        }
    }

    /**
     * Constructoro for ComponentViewTableModel.
     *
     * @param   properties  property array that will be used to initialize the model.
     */
    public ComponentViewTableModel(Property[] properties) {
        // Pre-sized to properties.length rows so each setValueAt below fills an existing row. The
        // value cell holds the Property itself; getValue formats it when shown.
        this(properties.length);
        for (int i = 0; i < properties.length; i++) {
            String name = ConstructionUtils.getPropertyLocalizedName(properties[i].getName());
            setValueAt(name, i, NAME_COLUMN);
            setValueAt(properties[i], i, VALUE_COLUMN);
        }
    }

    /**
     * Overridden so that it allows only properties whose values have not been calculated to be
     * edited.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Only a cell holding a Property can be editable, and only while isTimeConsumingProperty
        // holds for it.
        Object value = getValueAt(row, column);
        if (value instanceof Property) {
            Property property = (Property) value;
            return isTimeConsumingProperty(property);
        }
        return false;
    }

    /**
     * Is property whose value is recalculated in a separate thread.
     *
     * @param property property to be tested
     * @return true if property is recalculated in a separate thread
     */
    private boolean isTimeConsumingProperty(Property property) {
        // Both conditions are needed: a property with a TimeConsumingCalculator but status CALCULATED or
        // more is treated like any other property.
        return property.getStatus() < Property.CALCULATED
            && property.getCalculator() instanceof TimeConsumingCalculator;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == VALUE_COLUMN) {
            // Reporting Property lets a renderer or editor registered for Property handle the
            // value column.
            return Property.class;
        }
        return super.getColumnClass(columnIndex);
    }

    /**
     * Returns the value suitable for the view associated to this model. The value of a property
     * is returned formatted; a property whose value is calculated in a separate thread is
     * returned as such.
     *
     * @param property property inside the cell.
     * @return the formatted value.
     */
    Object getValue(Property property) {
        Object value = null;
        try {
            // A still-calculating property is returned without calling getValue. Any exception
            // from getValue is printed and the result is null.
            value = isTimeConsumingProperty(property) ? property : property.getValue();
        } catch (Exception e) {
            // Eat
            e.printStackTrace();
        }
        // If the property is still being calculated, return it as is.
        if (value instanceof Property) {
            return value;
        } else if (value != null) {
            // Only non-null values are formatted; a null value stays null.
            return ComponentViewerUtils.formatPropertyValue(property, value);
        }
        return null;
    }
}
