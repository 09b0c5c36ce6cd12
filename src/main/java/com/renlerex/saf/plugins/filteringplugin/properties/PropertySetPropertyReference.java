package com.renlerex.saf.plugins.filteringplugin.properties;

import com.google.common.base.Joiner;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.EntityCellRenderer;
import com.renlerex.sae.ui.EntityListCellRenderer;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A reference to a set of {@link Property Properties} matching the given property set and property names.
 *
 */
public class PropertySetPropertyReference extends AbstractPropertyReference
{
    /*
     * This class supports property and property set names that contain wildcards.
     * Those might match several properties at once.
     * If only a single value for the given owner is given, one of the possibly many
     * matching properties is used.
     *
     *     This is noted as "a set of properties" everywhere here.
     * When a property is meant in the codebase, it means a real property of this propertyset.
     */

    private static final long serialVersionUID = -1426034093843699428L;
    private final String propertySet;
    private final String property;
    private Class<?> quantityType;

    /**
     * Shared by every instance and every table cell; the combo offers false, then true.
     */
    private static final DefaultCellEditor BOOLEAN_CELL_EDITOR = getBooleanCellEditor();
    private static final EntityCellRenderer BOOLEAN_CELL_RENDERER = new EntityCellRenderer();

    private static DefaultCellEditor getBooleanCellEditor()
    {
        // Editor values for the boolean combo box
        final Boolean[] values = {false, true};

        JComboBox comboBox = new JComboBox(values);
        comboBox.setRenderer(new EntityListCellRenderer());
        return new DefaultCellEditor(comboBox);
    }

    /**
     * Constructs a property reference to the given property.
     *
     * @param propertySet  The name of the property set the property is part of. Can contain
     *                     wildcard characters.
     * @param property  The name of the property which should be compared. Can contain
     *                  wildcard characters.
     * @param quantityType  The quantity type of the property.
     */
    public PropertySetPropertyReference(String propertySet, String property, Class<?> quantityType)
    {
        this.propertySet = propertySet;
        this.property = property;
        this.quantityType = quantityType;
    }

    public String getPropertySet()
    {
        return propertySet;
    }

    public String getProperty()
    {
        return property;
    }

    /** {@inheritDoc} */
    @Override
    public Class<?> getQuantityType()
    {
        return quantityType;
    }

    public void setQuantityType(Class<?> quantityType)
    {
        this.quantityType = quantityType;
    }

    /** {@inheritDoc} */
    @Override
    public OperatorInterface[] getOperators()
    {
        // Anything other than String or Boolean, including a null quantity type, gets the number
        // operators.
        if (String.class == quantityType)
        {
            return Operators.DISCRETE_AND_STRING_OPERATORS;
        }
        else if (Boolean.class == quantityType)
        {
            return Operators.BOOLEAN_OPERATORS;
        }
        return Operators.NUMBER_OPERATORS;
    }

    /** {@inheritDoc} */
    @Override
    public TableCellEditor getTableCellEditor(Class owner, OperatorInterface operator)
    {
        // Use the rounding related editor when the quantity type has one
        TableCellEditor editor = UnitSettingUtils.getRoundingCellEditor(quantityType);
        // A rounding editor for the quantity type takes precedence over the String and Boolean
        // branches below.
        if (editor != null)
        {
            return editor;
        }
        else if (String.class == quantityType)
        {
            if (operator == Operators.ONE_OF || operator == Operators.NONE_OF)
            {
                // Use values from all entities as real values
                Vector<Object> values = getTargetValues(owner);

                // The multi-value editor is static and shared, so its option list is replaced on
                // every call with the distinct values found for this owner class.
                DiscretePropertyReference.MULTI_VALUE_EDITOR.setValues(values);
                return DiscretePropertyReference.MULTI_VALUE_EDITOR;
            }
            return super.getEditorDelegate();
        }
        else if (Boolean.class == quantityType)
        {
            if (operator == Operators.ONE_OF || operator == Operators.NONE_OF)
            {
                // Boolean options are fixed, TRUE before FALSE, rather than collected from the
                // model.
                Vector<Object> values = new Vector<Object>();
                values.add(Boolean.TRUE);
                values.add(Boolean.FALSE);

                DiscretePropertyReference.MULTI_VALUE_EDITOR.setValues(values);
                return DiscretePropertyReference.MULTI_VALUE_EDITOR;
            }
            return BOOLEAN_CELL_EDITOR;
        }
        return super.getEditorDelegate();
    }

    /**
     * Collects the distinct non-null values of this reference over all entities of the owner class
     * in the current model. The result is empty when no model is loaded, and its order is
     * unspecified because it comes from a HashSet.
     */
    private Vector<Object> getTargetValues(Class owner)
    {
        HashSet<Object> optionSet = new HashSet<Object>();

        Model model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null)
        {
            Enumeration components = model.getEntities(owner);
            while (components.hasMoreElements())
            {
                Entity e = (Entity)components.nextElement();
                // Only the first matching value per entity is collected, so further wildcard
                // matches on the same entity are not offered.
                Object o = getValue(e);
                if (o != null)
                {
                    optionSet.add(o);
                }
            }
        }

        return new Vector<Object>(optionSet);
    }

    /** {@inheritDoc} */
    @Override
    public TableCellRenderer getRendererDelegate()
    {
        // Unlike the editor, String and Boolean are handled before the unit-setting renderer is
        // consulted.
        if (String.class == quantityType)
        {
            return super.getRendererDelegate();
        }
        else if (Boolean.class == quantityType)
        {
            return BOOLEAN_CELL_RENDERER;
        }

        // Allow formatting of rounding values
        TableCellRenderer rendererDelegate = UnitSettingUtils.getTableCellRenderer(quantityType);
        if (rendererDelegate != null)
        {
            return rendererDelegate;
        }
        return super.getRendererDelegate();
    }

    /** {@inheritDoc} */
    @Override
    public Object getValue(Entity e)
    {
        // When the wildcards match several properties, only the first one in iteration order is
        // returned. The result is null when nothing matches.
        Collection<Object> values = getValues(e);
        if (values.size() == 0)
        {
            return null;
        }
        return values.iterator().next();
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<Object> getValues(Entity e)
    {
        ArrayList<Object> values = new ArrayList<Object>();
        for (PropertySet pset : getMatchingPropertySets(e))
        {
            for (Property<?> p : getMatchingProperties(pset, property))
            {
                // The value is read by the real set and property names, not by the patterns. There
                // is one entry per matched pair, so two sets that each match two properties give
                // four values.
                values.add(e.getPropertyValue(pset.getName(), p.getName()));
            }
        }

        return values;
    }

    /**
     * Returns the matching PropertySets for this extension owner matching this PropertyContainer
     * @param e the component to receive the property value for.
     */
    public ArrayList<PropertySet> getMatchingPropertySets(Entity e)
    {
        ArrayList<PropertySet> psets = new ArrayList<PropertySet>();
        // Try to match all property sets
        Iterator<Property<?>> iter = e.getExtensionProperties();

        while (iter.hasNext())
        {
            Object pset = iter.next();
            if (pset instanceof PropertySet)
            {
                String name = ((PropertySet)pset).getName();
                // The actual name is passed first and the possibly wildcarded pattern second.
                if (Operators.MATCHES.accept(name, propertySet))
                {
                    psets.add((PropertySet)pset);
                }
            }
        }
        return psets;
    }
    
    /**
     * 
     * @param pset The property set in which to look properties.
     * @param property The name of the property name to look for.
     * @return the properties of the property set whose names match.
     */
    public ArrayList<Property<?>> getMatchingProperties(PropertySet pset, String property)
    {
        ArrayList<Property<?>> properties = new ArrayList<Property<?>>();
        
        Iterator<Property<?>> iter = pset.getProperties();
        while (iter.hasNext())
        {
            Property<?> p = iter.next();
            String name = p.getName();
            if (Operators.MATCHES.accept(name, property))
            {
                properties.add(p);
            }
        }
        
        return properties;
    }

    /** {@inheritDoc} */
    @Override
    public String getStringValue(Object value)
    {
        ArrayList<Object> values = null;
        // Only entities are expanded into their property values. Any other value is shown through
        // toString, and null becomes an empty string.
        if (value instanceof Entity)
        {
            values = getValues((Entity)value);
        }

        if (values != null)
        {
            TableCellRenderer delegate = getRendererDelegate();
            if (delegate instanceof FormattedTableCellRenderer)
            {
                Format format = ((FormattedTableCellRenderer)delegate).getFormat();
                for (int i = 0; i < values.size(); i++)
                {
                    try
                    {
                        // Each value is formatted separately; a value the format rejects keeps its
                        // raw form.
                        Object formattedValue = format.format(values.get(i));
                        values.set(i, formattedValue);
                    }
                    catch (Exception e)
                    {
                        // Keep the unformatted value
                    }
                }
            }
            else
            {
                for (int i = 0; i < values.size(); i++)
                {
                   // Override for boolean
                    if (values.get(i) instanceof Boolean)
                    {
                        // Booleans are shown through the resource string keyed by "TRUE" or
                        // "FALSE".
                        Object formattedValue = SaeRes.getString(values.get(i).toString().toUpperCase());
                        values.set(i, formattedValue);
                    }
                }
            }
            // Nulls are dropped, so the values [1.5, null, 2] join to "1.5, 2", and an empty list
            // gives "".
            Joiner joiner = Joiner.on(", ").skipNulls();
            value = joiner.join(values);
        }
        return value != null ? value.toString() : "";
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Identity depends only on the two names. The quantity type is left out, so references
        // that differ only in quantity type are equal and changing it does not alter the hash.
        result = prime * result + ((property == null) ? 0 : property.hashCode());
        result = prime * result + ((propertySet == null) ? 0 : propertySet.hashCode());
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PropertySetPropertyReference other = (PropertySetPropertyReference)obj;
        if (property == null)
        {
            if (other.property != null)
                return false;
        }
        else if (!property.equals(other.property))
            return false;
        if (propertySet == null)
        {
            if (other.propertySet != null)
                return false;
        }
        else if (!propertySet.equals(other.propertySet))
            return false;
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // For example, set "A" and property "B*" print as "A.B*".
        return propertySet + "." + property;
    }

    /** {@inheritDoc} */
    @Override
    public Object serializeValue(Object value)
    {
        // Values are stored and restored unchanged.
        return value;
    }

    /** {@inheritDoc} */
    @Override
    public Object deserializeValue(Object value)
    {
        return value;
    }
}
