/*
 * Binds one classification dialog column to a property reference and decides how its cells are
 * edited, typed and matched for each kind of property. getCellEditor, matchesValue and
 * getColumnClass all test date first, then numeric, then fall back to the general case, so a
 * column that reports NumericConstraints as its class also gets the numeric editor and numeric
 * matching. New cells hold "*" from getDefaultValue, and matchesValue treats that as matching
 * every component.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.saf.plugins.classificationplugin.listmodels.IdentificationTypeListModel;
import com.renlerex.saf.plugins.classificationplugin.listmodels.InfoClassGetter;
import com.renlerex.saf.plugins.classificationplugin.ui.DateConstraintCellEditor;
import com.renlerex.saf.plugins.classificationplugin.ui.NumericConstraintCellEditor;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;

import javax.swing.table.TableCellEditor;

/**
 * Represents a Classification dialog column that refers to {@link IdentificationPropertyReference}.
 */
public final class PropertyClassificationColumn extends ClassificationColumn
{

    private static final long serialVersionUID = 6725545613218420057L;

    // ---------------------------------------------------------------------------------------------
    // Private Attributes
    // ---------------------------------------------------------------------------------------------

    private final PropertyReference propertyRef;

    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructs a property Classification column that refers to the property with the given type.
     *
     * @param property type of property that the column will contain
     */
    public PropertyClassificationColumn(IdentificationType property)
    {
        // The identification type is wrapped in an IdentificationPropertyReference, which is the
        // reference type getCellEditor casts to for columns that are neither date nor numeric.
        this(new IdentificationPropertyReference(property));
    }

    /**
     * Constructs a property Classification column that refers to the property with the given
     * reference.
     *
     * @param propertyRef reference to the property that the column will contain
     */
    public PropertyClassificationColumn(PropertyReference propertyRef)
    {
        this.propertyRef = propertyRef;
        // The column name comes from the reference's toString, so propertyRef must not be null
        // here or this line throws NullPointerException.
        setName(propertyRef.toString());
    }

    // ---------------------------------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        // Base-class state is compared first, and the reference is compared only after that agrees
        // and both runtime classes are identical.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PropertyClassificationColumn other = (PropertyClassificationColumn)obj;
        if (propertyRef == null) {
            if (other.propertyRef != null) {
                return false;
            }
        }
        else if (!propertyRef.equals(other.propertyRef)) {
            return false;
        }
        return true;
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
        // Reaching this line requires propertyRef to be an IdentificationPropertyReference; a
        // column built from another PropertyReference subtype that is neither date nor numeric
        // throws ClassCastException here.
        IdentificationPropertyReference ipr = (IdentificationPropertyReference)propertyRef;
        IdentificationTypeListModel listModel
            = new IdentificationTypeListModel(classGetter, ipr.getType());
        // The same list model instance fills both model arguments of the editor.
        return new ComboBoxPanelCellEditor(listModel, listModel, true);
    }

    @Override
    public boolean matchesValue(Object componentValue, Object value)
    {
        // Null, "*" and empty cell text all match any component value, so a row left at its
        // default cells accepts everything in this column.
        if (value == null || "*".equals(value) || "".equals(value)) {
            return true;
        }
        if (isDateProperty()) {
            Class<?> type = getPropertyReference().getQuantityType();
            return DateConstraints.matches(componentValue, value, type);
        }
        else if (isNumericProperty()) {
            Class<?> type = getPropertyReference().getQuantityType();
            // NumericConstraints.matches returns false unless componentValue is a Number and value
            // is a String that parses with the quantity type's format; for example, cell text "<
            // 5" becomes operator < with value 5 when the format reads "5" as 5, and a component
            // value of 3 then passes after both are rounded.
            return NumericConstraints.matches(componentValue, value, type);
        }
        return Operators.MATCHES.accept(componentValue, value);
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
        return propertyRef;
    }

}
