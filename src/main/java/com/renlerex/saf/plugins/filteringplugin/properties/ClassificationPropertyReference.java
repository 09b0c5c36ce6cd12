/*
 * Property reference that filters entities by a named classification from the classification
 * plugin. Only the name is stored, and each method looks the classification up again, with a
 * fallback for when the lookup returns null. When the classification uses dates as names, the
 * operator list and cell editors switch to ordering comparisons. Entity values come back as a
 * single string or, for multi-name classifications, as a list.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.util.ArrayUtils;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public final class ClassificationPropertyReference extends DiscretePropertyReference
{
    private static final long serialVersionUID = 2267418752651766315L;

    /**
     * Operators for ordinary classifications: set membership, text matching and defined or
     * undefined checks, with no ordering comparisons.
     */
    private static final OperatorInterface[] OPERATORS = { Operators.ONE_OF,
                                                          Operators.NONE_OF,
                                                          Operators.CONTAINS,
                                                          Operators.MATCHES,
                                                          Operators.MATCHES_CASE,
                                                          Operators.IS_UNDEFINED,
                                                          Operators.IS_DEFINED };

    /**
     * Used when classification names are dates; it adds equality and ordering operators such as
     * GREATER and AT_MOST.
     */
    private static final OperatorInterface[] DATE_OPERATORS = { Operators.EQUALS,
                                                               Operators.GREATER,
                                                               Operators.SMALLER,
                                                               Operators.AT_LEAST,
                                                               Operators.AT_MOST,
                                                               Operators.NOT_EQUALS,
                                                               Operators.ONE_OF,
                                                               Operators.NONE_OF,
                                                               Operators.IS_UNDEFINED,
                                                               Operators.IS_DEFINED };

    /**
     * One plain text editor shared by all instances and used for the free-text operators.
     */
    private static final TableCellEditor MATCHES_EDITOR = new DefaultCellEditor(new JTextField());

    /**
     * The only state; equals and hashCode depend on nothing else.
     */
    private final String name;

    public ClassificationPropertyReference(Classification classification)
    {
        this.name = classification.getName();
    }

    /**
     * Lets a reference exist for a classification that is not loaded; toString then shows the
     * not-loaded text followed by this name.
     */
    public ClassificationPropertyReference(String classificationName)
    {
        this.name = classificationName;
    }

    @Override
    public OperatorInterface[] getOperators()
    {
        Classification c = getClassification();
        // A missing classification falls back to the ordinary operator list.
        if (c != null && c.isDatesAsClassificationNames())
        {
            return DATE_OPERATORS;
        }
        return OPERATORS;
    }

    @Override
    public TableCellEditor getTableCellEditor(Class<?> clazz, OperatorInterface operator)
    {
        Classification c = getClassification();
        // Date classifications with a number operator use the classification's own editor. This
        // check runs before the text-match check below, so it takes priority.
        if (c != null && c.isDatesAsClassificationNames() && ArrayUtils.contains(Operators.NUMBER_OPERATORS, operator))
        {
            return c.getTableCellEditor();
        }

        if (operator == Operators.MATCHES || operator == Operators.MATCHES_CASE || operator == Operators.CONTAINS)
        {
            return MATCHES_EDITOR; // No combo box if using fuzzy matching
        }
        // Otherwise the discrete editors apply: the list editor for ONE_OF and NONE_OF, a
        // non-editable editor for unary operators, and a combo box of all classification names for
        // the rest.
        return super.getTableCellEditor(clazz, operator);
    }

    @Override
    public Object getValue(Entity entity)
    {
        Classification classification = getClassification();
        if (classification != null)
        {
            // Multi-name classifications give a List view of the returned array, or null when
            // there is no array; single-name ones give the string unchanged.
            if (classification.isMultiName())
            {
                String[] classifications = classification.getClassifications(entity);
                return classifications != null ? Arrays.asList(classifications) : null;
            }
            else
            {
                return classification.getClassification(entity);
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Values are stored and restored as they are, in both directions.
     */
    @Override
    public Object serializeValue(Object value)
    {
        // Nothing to change for classification
        return value;
    }

    @Override
    public Object deserializeValue(Object value)
    {
        // Nothing to change for classification
        return value;
    }

    /**
     * Looked up on every call, so results follow whatever the plugin currently holds under this
     * name, and the result is null when it holds nothing.
     */
    public Classification getClassification()
    {
        return ClassificationPlugin.getInstance().getClassification(name);
    }

    public String getName()
    {
        return name;
    }

    /**
     * Turns a value into text in three steps. An entity is first resolved through getValue, a
     * string then gets its separators changed, and a collection is joined with ';'. Example: the
     * list [a, b] becomes "a;b", and null becomes "".
     */
    @Override
    public String getStringValue(Object value)
    {
        if (value instanceof Entity)
        {
            value = getValue((Entity)value);
        }

        // Change the separators in the string, in case it is multi-valued
        if (value instanceof String)
        {
            value = ClassificationReference.changeSeparators(value.toString(), true);
        }

        if (value instanceof Collection)
        {
            StringBuilder builder = new StringBuilder();
            // The unchecked cast is harmless here because append(Object) only calls toString on
            // each element.
            Iterator<String> i = ((Collection<String>)value).iterator();
            while (i.hasNext())
            {
                Object name = i.next();
                builder.append(name);
                if (i.hasNext())
                {
                    builder.append(';');
                }
            }
            value = builder.toString();
        }
        return value != null ? value.toString() : "";
    }

    @Override
    public String toString()
    {
        // Without a loaded classification, the text is the plugin's not-loaded message, a space
        // and the stored name.
        Classification classification = getClassification();
        return classification != null
                                     ? classification.getDisplayName()
                                     : FilteringPlugin.getInstance()
                                         .getString("ClassificationPropertyReference.NotLoaded")
                                         + ' '
                                         + this.name;
    }

    /**
     * Builds a fresh vector of every classification name on each call. When the classification is
     * not loaded, the vector is empty, so the combo box offers no choices.
     */
    @Override
    public Vector getTargetValues(Class<?> clazz)
    {
        Classification classification = getClassification();
        if (classification != null)
        {
            String[] array = classification.getAllClassifications();

            Vector<String> values = new Vector<String>(array.length);
            values.addAll(Arrays.asList(array));
            return values;
        }
        else
        {
            return new Vector<Object>(3);
        }
    }

    /**
     * Empty because getTargetValues caches nothing; it fetches the names anew on every call.
     */
    @Override
    public void resetTargetValues()
    {
    }

    /**
     * Uses only name, matching equals, so equal references hash alike; a null name hashes as 31.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Two references are equal when their names are equal; two null names count as equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ClassificationPropertyReference other = (ClassificationPropertyReference)obj;
        if (name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        }
        else if (!name.equals(other.name))
        {
            return false;
        }
        return true;
    }

    /**
     * Classification values are compared as strings.
     */
    @Override
    public Class<?> getQuantityType()
    {
        return String.class;
    }

    /**
     * Wraps getValue in an array: empty when there is no value, otherwise one element. For a
     * multi-name classification that element is the whole list, so [a, b] gives a one-element
     * array holding the list.
     */
    @Override
    public Object getValues(Entity entity)
    {
        Object value = getValue(entity);
        if (value == null)
        {
            return new Object[0];
        }
        else
        {
            return new Object[] { value };
        }
    }

}
