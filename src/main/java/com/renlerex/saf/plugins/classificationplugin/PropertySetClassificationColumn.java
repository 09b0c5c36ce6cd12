/*
 * Binds one classification dialog column to a property-set reference and decides how its cells are
 * edited, typed and matched. matchesValue, getCellEditor and getColumnClass all test date first,
 * then numeric, then fall back to the general case. Date values read through getValue are passed
 * through DateUtils.startOfDay, and other values pass through unchanged. Default cells hold "*",
 * which matchesValue accepts for every component.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.util.DateUtils;
import com.renlerex.saf.plugins.classificationplugin.listmodels.InfoClassGetter;
import com.renlerex.saf.plugins.classificationplugin.listmodels.PropertySetListModel;
import com.renlerex.saf.plugins.classificationplugin.ui.DateConstraintCellEditor;
import com.renlerex.saf.plugins.classificationplugin.ui.NumericConstraintCellEditor;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;

import java.util.Date;

import javax.swing.table.TableCellEditor;

/**
 * Represents a Classification dialog column that refers to {@link PropertySetPropertyReference}.
 */
public final class PropertySetClassificationColumn extends ClassificationColumn
{

    private static final long serialVersionUID = 7379083108912367534L;

    // ---------------------------------------------------------------------------------------------
    // Private Attributes
    // ---------------------------------------------------------------------------------------------

    private final PropertySetPropertyReference propertySetRef;

    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructs a property set Classification column that refers to the property with the given
     * reference.
     *
     * @param propertySet reference to the property set that the column will contain
     */
    public PropertySetClassificationColumn(PropertySetPropertyReference propertySet)
    {
        // No column name is set here, and a null reference is accepted; equals treats two null
        // references as equal.
        this.propertySetRef = propertySet;
    }

    // ---------------------------------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean matchesValue(Object componentValue, Object value)
    {
        // Null, "*" (the default cell value) and empty text match any component, so cells left
        // untouched never filter anything out.
        if (value == null || "*".equals(value) || "".equals(value)) {
            return true;
        }
        if (isDateProperty()) {
            Class<?> type = getPropertyReference().getQuantityType();
            return DateConstraints.matches(componentValue, value, type);
        }
        
        if (isNumericProperty()) {
            Class<?> type = getPropertyReference().getQuantityType();
            // Matching is false when componentValue is not a Number, when value is not a String,
            // or when the text does not parse as a constraint for this quantity type; parse
            // results are cached per quantity type and trimmed text, so repeated rows reuse one
            // parsed constraint.
            return NumericConstraints.matches(componentValue, value, type);
        }
        

        // Values of any other kind fall through to the generic MATCHES operator of the filtering
        // plugin.
        return Operators.MATCHES.accept(componentValue, value);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PropertySetClassificationColumn other = (PropertySetClassificationColumn)obj;
        if (propertySetRef == null) {
            if (other.propertySetRef != null) {
                return false;
            }
        }
        else if (!propertySetRef.equals(other.propertySetRef)) {
            return false;
        }
        return true;
    }

    @Override
    public Object getValue(SEntity component)
    {
        Object value = super.getValue(component);
        // Only Date results are changed: each is passed through DateUtils.startOfDay, and numbers,
        // strings and null are returned as the base class gave them.
        if (value instanceof Date) {
            value = DateUtils.startOfDay((Date)value);
        }
        return value;
    }

    @Override
    public TableCellEditor getCellEditor(Classification classification, InfoClassGetter classGetter)
    {
        if (isDateProperty()) {
            return new DateConstraintCellEditor(this);
        }
        else if (isNumericProperty()) {
            return new NumericConstraintCellEditor(this);
        }

        // No cast is needed here: the list model is built straight from the stored property-set
        // reference and the class getter.
        PropertySetListModel listModel = new PropertySetListModel(classGetter, propertySetRef);
        return new ComboBoxPanelCellEditor(listModel, listModel, true);

    }

    // ---------------------------------------------------------------------------------------------
    // Package Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    Object getDefaultValue()
    {
        return "*";
    }

    @Override
    public Class<?> getColumnClass()
    {
        if (isDateProperty()) {
            return DateConstraints.class;
        }
        else if (isNumericProperty()) {
            return NumericConstraints.class;
        }
        return String.class;
    }

    @Override
    public PropertyReference getPropertyReference()
    {
        return propertySetRef;
    }

}
