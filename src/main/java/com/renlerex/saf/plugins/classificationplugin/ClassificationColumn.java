package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.classificationplugin.listmodels.InfoClassGetter;
import com.renlerex.saf.plugins.externaldataplugin.ColumnDataTypes;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DefaultColumnReference;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

import java.io.Serializable;
import java.text.DateFormat;

import javax.swing.table.TableCellEditor;

/**
 * Base type for classification columns. The concrete subclass decides value access, matching and
 * editing.
 */
public abstract class ClassificationColumn implements Serializable
{

	private static final long serialVersionUID = 1295527075095679284L;
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality is by concrete class only, and the name is not compared. Subclasses compare
		// their own fields on top of this.
		return obj != null && obj.getClass() == getClass();
	}

	abstract Object getDefaultValue();

	public abstract Class<?> getColumnClass();
	
	public abstract PropertyReference getPropertyReference();

	public abstract TableCellEditor getCellEditor(
			Classification classification, InfoClassGetter infoClassGetter);

	/**
	 * Tests whether the given component value matches the given value of this column.
	 * 
	 * @param componentValue the value of the component
	 * @param value the value or pattern to match against
	 * @return <code>true</code> if the component value matches the given value
	 */
	abstract boolean matchesValue(Object componentValue, Object value);

	public ColumnReference getColumnReference(int columnNr)
	{
		// The column name fills both string arguments, and the data type is always STRING,
		// whatever getColumnClass returns.
		return new DefaultColumnReference(ColumnDataTypes.STRING, getName(), getName(), columnNr, null);
	}

	/**
	 * Counts the characters that are not '*' or '?' wildcards. For example, "A1*" gives 2, "*"
	 * gives 0 and null gives 0.
	 */
	public int getComplexity(Object value)
	{
		int c = 0;
		if (value != null)
		{
			String string = value.toString();
			int e = string.length();
			for (int i = 0; i < e; i++)
			{
				char h = string.charAt(i);
				if (h != '*' && h != '?')
				{
					c++;
				}
			}
		}
		return c;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * This allows the value of the component to be retrieved as a String.
	 * 
	 * @param component the {@link SEntity} to retrieve the value from
	 * @return the string representing the attribute value or {@code null}
	 */
	public String getStringValue(SEntity component)
	{
		PropertyReference ref = getPropertyReference();
		// Null when the subclass has no property reference.
		return ref != null ? ref.getStringValue(component) : null;
	}

	/**
	 * This allows the value of the component to be retrieved as an Object.
	 * 
	 * @param component the {@link SEntity} to retrieve the value from
	 * @return the object representing the attribute value or {@code null}
	 */
	public Object getValue(SEntity component)
	{
		PropertyReference ref = getPropertyReference();
		return ref != null ? ref.getValue(component) : null;
	}

	/**
	 * Returns whether the property represented by this column is a date property.
	 * 
	 * @return true if the property is a date property.
	 */
	protected final boolean isDateProperty()
	{
		PropertyReference reference = getPropertyReference();
		if (reference != null)
		{
			// A date property is recognised only by the quantity type DateFormat.class.
			return (reference.getQuantityType() == DateFormat.class);
		}
		return false;
	}

	/**
	 * Returns whether the property represented by this column is a numeric property.
	 * 
	 * @return true if the property is a numeric property.
	 */
	protected final boolean isNumericProperty()
	{
		PropertyReference reference = getPropertyReference();
		if (reference != null)
		{
			Class<?> qt = reference.getQuantityType();
			// Dates are excluded explicitly, so a property is never both a date and a numeric
			// property.
			return qt != DateFormat.class &&
				UnitSettingUtils.getFormatByType(qt) != null;
		}
		return false;
	}
}
