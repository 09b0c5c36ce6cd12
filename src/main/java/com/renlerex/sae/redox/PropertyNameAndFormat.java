/*
 * Pairs a property's trimmed name with a class that tells how its values are formatted, and
 * orders, compares and hashes pairs by name alone. Because of that, the TreeSet built by
 * createPropertyNameAndFormats holds one entry per distinct trimmed name, and for a repeated name
 * the first property met keeps its format.
 */
package com.renlerex.sae.redox;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.TreeSet;

public final class PropertyNameAndFormat implements Comparable<PropertyNameAndFormat>
{
	public static TreeSet<PropertyNameAndFormat> createPropertyNameAndFormats(final PropertySet pset)
	{
		TreeSet<PropertyNameAndFormat> names = new TreeSet<PropertyNameAndFormat>();
		Iterator<Property<?>> iter = pset.getProperties();
		while (iter.hasNext())
		{
			Property<?> property = iter.next();
		    // Null properties and those whose name, explicit or asked of the parent, is null are
		    // skipped.
		    if ((property != null) && (property.getName() != null))
		    	names.add(new PropertyNameAndFormat(property));
		}
		return names;
	}

    private final String name;
    private final Class<?> format;

    public PropertyNameAndFormat(Property<?> property)
    {
        name = property.getName().trim();

        // The format comes from the runtime type, tested in this order: a DoubleProperty's
        // quantity format, then Boolean, Integer and DateFormat, with String for anything else.
        if (property instanceof DoubleProperty)
        {
            DoubleProperty doubleProperty = (DoubleProperty)property;
            format = doubleProperty.getQuantityFormat();
        }
        else if (property instanceof BooleanProperty)
        {
            format = Boolean.class;
        }
        else if (property instanceof IntegerProperty)
        {
            format = Integer.class;
        }
        else if (property instanceof DateProperty)
        {
            format = DateFormat.class;
        }
        else
        {
            format = String.class;
        }
    }

    public PropertyNameAndFormat(String name, Class<?> format)
    {
        this.name = name.trim();
        this.format = format;
    }

    public String getName()
    {
        return name;
    }

    public Class<?> getFormat()
    {
        return format;
    }

    public int compareTo(PropertyNameAndFormat other)
    {
        return getName().compareTo(other.getName());
    }

    public String toString()
    {
        return getName();
    }

    public int hashCode()
    {
        return getName().hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj == null || obj.getClass() != PropertyNameAndFormat.class)
        {
            return false;
        }
        else
        {
            return getName().equals(((PropertyNameAndFormat)obj).getName());
        }
    }
}
