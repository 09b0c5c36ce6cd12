package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.compartmentationplugin.ui.QuantityTypes;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.sai.pmi.IComponent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This class is data model for Property column
 */
public final class PropertyColumn extends ItoColumn {

    private static final long serialVersionUID = -3952647419060163523L;
    private String fieldName;

    /**
     * Construct property column data class
     *
     * @param nameOfField the name of the property field.
     */
    public PropertyColumn(final String nameOfField) {
        // The localized name is only the header. The raw field name is kept for the lookup.
        super(QuantityTypes.getLocalizedName(nameOfField));
        setFieldName(nameOfField);
        setGrouping(false);
        setOperator(ItoColumnValueOperator.SUM);
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#createCopy()
     */
    @Override
    protected ItoColumn createCopy() {
        PropertyColumn copy = new PropertyColumn(fieldName);
        copyValues(copy);
        return copy;
    }

    /**
     * @return the property name of the column.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * @param field the property name or an <code>IdentificationType</code>.
     */
    public void setFieldName(final Object field) {
        // Anything that is not a String is cast to IdentificationType, so another type throws
        // ClassCastException. The stored name is the type's name key.
        if (field instanceof String) {
            fieldName = (String) field;
        } else {
            IdentificationType type = (IdentificationType) field;
            fieldName = type.getNameKey();
        }
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#getValue(
     *          com.renlerex.sai.pmi.IComponent)
     */
    @Override
    public Object getValue(final IComponent component) {
        // Lookup order is a public item field with exactly this name, then an identification type,
        // then a door or window area of a space. The first match wins.
        Field[] fields = SEntity.getItemFields((Class) component.getClass(), true);
        for (Field field : fields) {
            if (Modifier.isPublic(field.getModifiers()) && field.getName().equals(fieldName)) {
                try {
                    Property<?> property = (Property<?>) field.get(component);
                    return property.getValue();
                } catch (Exception e) {
                    // A failed field read is printed, and the search goes on with the remaining
                    // fields and the fallbacks below.
                    e.printStackTrace();
                }
            }
        }

        // if field name starts with 'IdentificationType.'
        if (fieldName.startsWith("IdentificationType.")) {
            IdentificationType type = IdentificationType.getType(fieldName);
            // This path casts the component to Entity.
            return type.getValue((Entity) component);
        }

        if (component instanceof SSpace) {
            return getDoorOrWindowAreaForSpace((SSpace) component);
        }

        return null;
    }

    /**
     * Gets door or window area for a space.
     *
     * @param space The space for which to get the windows/doors area.
     * @return The area of windows/doors connected to the given space or <code>null</code> if
     *          field name is unknown.
     */
    private Object getDoorOrWindowAreaForSpace(final SSpace space) {
        // Only these two names give a value. Any other name gives null.
        if (fieldName.equals("areaOfDoors")) {
            return space.doorArea.getValue();
        }

        if (fieldName.equals("areaOfWindows")) {
            return space.windowArea.getValue();
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#getColumnClass()
     */
    @Override
    public Class<?> getColumnClass() {
        // The value format is chosen from the field name.
        return DoubleProperty.getQuantityFormat(fieldName);
    }

}
