/*
 * Defines a column that reads one property from a named property set of each component. If the set
 * name is the script marker, it instead runs a script that computes a value for each row. Plain
 * values are read through a PropertySetPropertyReference that is built on first use and cached.
 * The setters clear that cache, so the next read uses the current names and class. Scripted values
 * collect the row's components, narrow them with getReferredComponents, and pass them to a
 * ValueGetter built once from the property name.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.core.javascript.JavaScriptUtils;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Collection;

import javax.script.ScriptException;

/**
 * This class is data model for PropertySet column
 */
public final class PropertySetColumn extends ItoColumn {

    private static final long serialVersionUID = 1768549079864653547L;
    /**
     * When propertySetName equals this marker, propertyName holds an encrypted script instead of a
     * property name.
     */
    public static final String SCRIPTED_PS_NAME = "__SCRIPT:JS";

    private String propertySetName;
    private String propertyName;
    private Class<?> columnClass;
    /**
     * Neither cache is serialized, so after deserialization both are null until getValueGetter or
     * getPsetRef rebuilds them.
     */
    private transient ValueGetter valueGetter = null;
    private transient PropertySetPropertyReference psetRef;

    /**
     * Construct PropertySet column data class
     *
     * @param propertySetName property set name
     * @param propertyName property name
     * @param columnClass column class.
     */
    public PropertySetColumn(final String propertySetName, final String propertyName, final
            Class<?> columnClass) {
        // A scripted column gets an empty header; otherwise set "A" and property "B" give the
        // header "A.B".
        super(SCRIPTED_PS_NAME.equals(propertySetName) ? "" : (propertySetName + "." +
                propertyName));
        this.propertySetName = propertySetName;
        this.propertyName = propertyName;
        this.columnClass = columnClass;
        setGrouping(false);
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#createCopy()
     */
    @Override
    protected ItoColumn createCopy() {
        PropertySetColumn copy = new PropertySetColumn(propertySetName, propertyName, columnClass);
        copyValues(copy);
        return copy;
    }

    @Override
    public boolean isScripted() {
        return SCRIPTED_PS_NAME.equals(propertySetName);
    }

    /**
     *
     * @return the parent property set name of the property.
     */
    public String getPropertySetName() {
        return propertySetName;
    }

    /**
     *
     * @param propertySetName the parent property set name of the property.
     */
    public void setPropertySetName(final String propertySetName) {
        this.propertySetName = propertySetName;
        // The next getPsetRef call builds a new reference that uses this set name.
        psetRef = null;
    }

    /**
     * @return the name of the property.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @param propertyName the name of the property.
     */
    public void setPropertyName(final String propertyName) {
        // The compiled script is dropped only when a different name replaces a non-null one, so
        // setting the same text again keeps the cached getter.
        if (valueGetter != null && this.propertyName != null &&
                !this.propertyName.equals(propertyName)) {
            valueGetter = null;
        }
        this.propertyName = propertyName;
        psetRef = null;
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#getColumnClass()
     */
    @Override
    public Class<?> getColumnClass() {
        return columnClass;
    }

    /**
     *
     * @param columnClass the column class.
     */
    public void setColumnClass(final Class<?> columnClass) {
        this.columnClass = columnClass;
        psetRef = null;
    }

    /**
     *
     * @return the <code>PropertySetPropertyReference</code> of this column.
     */
    public PropertySetPropertyReference getPsetRef() {
        // Built from the current set name, property name and column class; the setters null this
        // field to force a rebuild.
        if (psetRef == null) {
            psetRef = new PropertySetPropertyReference(propertySetName, propertyName, columnClass);
        }
        return psetRef;
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#getValue(
     *          com.renlerex.sai.pmi.IComponent)
     */
    @Override
    public Object getValue(final IComponent component) {
        // String and Boolean columns read one text value; columns of every other class go through
        // getValues.
        if (getColumnClass().equals(String.class) || getColumnClass().equals(Boolean.class)) {
            return getPsetRef().getStringValue(component);
        }

        // Here the component must be an Entity. No values gives null, one value gives that value
        // itself, and several give the whole collection.
        Collection<Object> c = getPsetRef().getValues((Entity) component);
        if (c.size() == 0) {
            return null;
        } else if (c.size() == 1) {
            return c.iterator().next();
        }
        return c;
    }

    @Override
    public Object getValue(final ItoColumn column, final ItoRow row) throws Throwable {
        if (isScripted()) {
            ArrayList<IComponent> components = row.getComponents();
            components = getReferredComponents(column, row, components);

            // The error is printed and then rethrown, so the caller still receives the failure.
            try {
                return getValueGetter().getValue(row, components);
            } catch (Throwable t) {
                t.printStackTrace();
                throw t;
            }
        }

        return super.getValue(column, row);
    }

    private ValueGetter getValueGetter() throws ScriptException {

        // The decrypted script must define getValue(row, components); getInterface binds that
        // function to ValueGetter, and the result is reused until setPropertyName clears it.
        if (valueGetter == null) {
            String javaScript = JavaScriptUtils.decryptJavaScript(propertyName);
            valueGetter = JavaScriptUtils.getInterface(ValueGetter.class, javaScript,
                "function getValue(row, components)");
        }
        return valueGetter;
    }


    /**
     * Value getter interface
     */
    public interface ValueGetter {
        /**
         * Receives the row and its component list after getReferredComponents has narrowed it.
         */
        Object getValue(ItoRow row, ArrayList<IComponent> components);
    }
}
