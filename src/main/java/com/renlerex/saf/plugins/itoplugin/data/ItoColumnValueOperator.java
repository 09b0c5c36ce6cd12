/*
 * Folds the numeric values of a row's components into one number for an ItoColumn that has an
 * operator set. Each constant asks the column for every component's value through
 * getValue(IComponent), flattens a Collection value by one level, and uses only its Number
 * elements as doubles. Each returns a Double, or null when no Number was found, in which case
 * ItoColumn's row-level getValue falls back to gathering the distinct values itself. The display
 * name is read once per constant from the plugin resources and doubles as toString, so UI lists
 * show the localized label.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * Operator to use when an ItoRow contains multiple components.
 */
public enum ItoColumnValueOperator implements Serializable
{
    /**
     * Calculates sum for numbers.
     */
    SUM {

        @Override
        public Number getValue(ItoColumn column, Collection<IComponent> components)
        {
            // count records how many numbers were added, so an empty component list or one with no
            // numeric values yields null rather than 0.0.
            int count = 0;
            double sum = 0;

            for (IComponent component : components)
            {
                final Object value = column.getValue(component);
                // A collection contributes each of its Number elements; nested collections and
                // other types are skipped. Example: component values 2, [3, 4] and "x" give sum
                // 9.0 with count 3.
                if (value instanceof Collection<?>)
                {
                    for (Iterator<?> iterator = ((Collection<?>) value).iterator(); iterator
                            .hasNext();)
                    {
                        final Object v = iterator.next();
                        if (v instanceof Number)
                        {
                            sum += ((Number) v).doubleValue();
                            count++;
                        }
                    }
                }
                else if (value instanceof Number)
                {
                    sum += ((Number) value).doubleValue();
                    count++;
                }
            }
            return count > 0 ? new Double(sum) : null;
        }
    },
    /**
     * Sets the maximum value for numbers.
     */
    MAX {

        @Override
        public Number getValue(ItoColumn column, Collection<IComponent> components)
        {
            int count = 0;
            // Starts at the most negative finite double, not Double.MIN_VALUE, which is the
            // smallest positive value, so all-negative inputs still produce their true maximum.
            double max = -Double.MAX_VALUE;

            for (IComponent component : components)
            {
                final Object value = column.getValue(component);
                if (value instanceof Collection<?>)
                {
                    for (Iterator<?> iterator = ((Collection<?>) value).iterator(); iterator
                            .hasNext();)
                    {
                        final Object v = iterator.next();
                        if (v instanceof Number)
                        {
                            max = Math.max(max, ((Number) v).doubleValue());
                            count++;
                        }
                    }
                }
                else if (value instanceof Number)
                {
                    max = Math.max(max, ((Number) value).doubleValue());
                    count++;
                }
            }
            // When count is zero the starting sentinel would be meaningless, so null is returned
            // instead of -Double.MAX_VALUE.
            return count > 0 ? new Double(max) : null;
        }
    },
    /**
     * Sets the minimum value for numbers.
     */
    MIN {

        @Override
        public Number getValue(ItoColumn column, Collection<IComponent> components)
        {
            int count = 0;
            // Starts at the largest finite double so the first number found always replaces it;
            // with no numbers the null branch keeps this sentinel from being returned.
            double min = Double.MAX_VALUE;

            for (IComponent component : components)
            {
                final Object value = column.getValue(component);
                if (value instanceof Collection<?>)
                {
                    for (Iterator<?> iterator = ((Collection<?>) value).iterator(); iterator
                            .hasNext();)
                    {
                        final Object v = iterator.next();
                        if (v instanceof Number)
                        {
                            min = Math.min(min, ((Number) v).doubleValue());
                            count++;
                        }
                    }
                }
                else if (value instanceof Number)
                {
                    min = Math.min(min, ((Number) value).doubleValue());
                    count++;
                }
            }
            return count > 0 ? new Double(min) : null;
        }
    },
    /**
     * Calculates average for numbers.
     */
    AVERAGE {

        @Override
        public Number getValue(ItoColumn column, Collection<IComponent> components)
        {
            int count = 0;
            double sum = 0;

            for (IComponent component : components)
            {
                final Object value = column.getValue(component);
                if (value instanceof Collection<?>)
                {
                    for (Iterator<?> iterator = ((Collection<?>) value).iterator(); iterator
                            .hasNext();)
                    {
                        final Object v = iterator.next();
                        if (v instanceof Number)
                        {
                            sum += ((Number) v).doubleValue();
                            count++;
                        }
                    }
                }
                else if (value instanceof Number)
                {
                    sum += ((Number) value).doubleValue();
                    count++;
                }
            }
            // Divides by the number of Number elements found, not by the number of components:
            // values 2 and [6, 10] give 18 / 3 = 6.0. The count > 0 check keeps the division from
            // running with a zero divisor.
            return count > 0 ? new Double(sum / count) : null;
        }
    };

    private final String displayName;

    /**
     * Default constructor
     */
    private ItoColumnValueOperator()
    {
        // The resource key is built from name(), for example ItoColumnValueOperator.SUM. Because
        // toString is overridden, name() remains the stable identifier for lookups such as
        // valueOf.
        final String key = "ItoColumnValueOperator." + name();
        displayName = ItoPlugin.getInstance().getString(key);
    }

    /**
     * @return the operator's display name to show in the UI controls.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString()
    {
        return displayName;
    }

    /**
     * Calculates the value of the numeric column.
     * 
     * @param column the column for which the value is defined.
     * @param components the building components.
     * @return the value of the column.
     */
    public abstract Number getValue(ItoColumn column, Collection<IComponent> components);

}
