package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.saf.plugins.classificationplugin.listmodels.InfoClassGetter;
import com.renlerex.saf.plugins.classificationplugin.ui.DateConstraintCellEditor;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;

import javax.swing.table.TableCellEditor;

/**
 * Column whose value is a name from another (referred) classification. It is written as a property
 * set column and read back through the two converters below.
 */
public final class ClassificationClassificationColumn extends ClassificationColumn
{
	private static final long serialVersionUID = 6998348066832398208L;
	
	/** The name used when serializing this column as a property set column. */
	private static final String PSET_COLUMN_NAME = "ClassificationClassificationColumn";
	
	/**
	 * Converts a {@link ClassificationColumn} that represents a property set column to a
	 * {@link ClassificationClassificationColumn} with the correct property set name and property.
	 * 
	 * @param field a column whose name matches the class name of
	 *        {@link ClassificationClassificationColumn}
	 * @return a {@link ClassificationClassificationColumn} instance based on the information
	 *         contained in {@code field}
	 */
	public static ClassificationColumn convertForRead(ClassificationColumn field)
	{
		// Only a property set column carrying PSET_COLUMN_NAME is turned back into this type. Any
		// other column is returned unchanged.
		if (field instanceof PropertySetClassificationColumn
				&& PSET_COLUMN_NAME.equals(field.getName()))
		{
			PropertySetClassificationColumn psetField = (PropertySetClassificationColumn)field;
			// This cast assumes the stored reference is a PropertySetPropertyReference. Any other
			// reference type throws ClassCastException.
			PropertySetPropertyReference ref =
				(PropertySetPropertyReference)psetField.getPropertyReference();
			ClassificationClassificationColumn classificationField =
				new ClassificationClassificationColumn(ref.getProperty());
			// This reverses convertForWrite: the property set slot holds this column's name, and
			// the property slot holds the referred classification.
			classificationField.setName(ref.getPropertySet());
			return classificationField;
		}
		return field;
	}
	
	/**
	 * Converts a {@link ClassificationClassificationColumn} to a
	 * {@link PropertySetClassificationColumn} with the appropriate property set reference.
	 * 
	 * @param field a {@link ClassificationClassificationColumn} instance
	 * @return a {@link PropertySetClassificationColumn} instance based on the information contained
	 *         in {@code field}
	 */
	public static ClassificationColumn convertForWrite(ClassificationColumn field)
	{
		if (field instanceof ClassificationClassificationColumn)
		{
			ClassificationClassificationColumn classificationField =
				(ClassificationClassificationColumn)field;
			// The column name goes in the property set slot and the referred classification in the
			// property slot. convertForRead depends on this order.
			PropertySetPropertyReference ref = new PropertySetPropertyReference(
				classificationField.getName(), classificationField.getReferredClassification(),
				String.class);
			PropertySetClassificationColumn psetField = new PropertySetClassificationColumn(ref);
			psetField.setName(PSET_COLUMN_NAME);
			return psetField;
		}
		return field;
	}

	private ClassificationPropertyReference propertyRef;

	public ClassificationClassificationColumn(String name)
	{
		this.propertyRef = new ClassificationPropertyReference(name);
		setName(name);
	}
	
	public ClassificationClassificationColumn(ClassificationPropertyReference propertyRef)
	{
		this.propertyRef = propertyRef;
		setName(propertyRef.getName());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// super.equals rejects null and a different concrete class, so obj is non-null from here
		// on.
		if (!super.equals(obj))
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		ClassificationClassificationColumn other = (ClassificationClassificationColumn)obj;
		if (propertyRef == null)
		{
			if (other.propertyRef != null)
			{
				return false;
			}
		}
		else if (!propertyRef.equals(other.propertyRef))
		{
			return false;
		}
		return true;
	}

	@Override
	public TableCellEditor getCellEditor(Classification classification,
			InfoClassGetter infoClassGetter)
	{
		Classification refClassification = propertyRef.getClassification();
		// An unresolved referred classification gives no editor at all (null).
		if (refClassification != null)
		{
			if (refClassification.isDatesAsClassificationNames())
			{
				return new DateConstraintCellEditor(this);
			}
			else
			{
				return refClassification.getClassificationTableCellEditor();
			}
		}
		return null;
	}

	@Override
	boolean matchesValue(Object componentValue, Object value)
	{
		// A null, "*" or empty value is a wildcard that matches every component, even one with a
		// null value.
		if (value == null || "*".equals(value) || "".equals(value))
		{
			return true;
		}
		if (componentValue == null)
		{
			return false;
		}
		
		Classification refClassification = propertyRef.getClassification();
		if (refClassification != null && refClassification.isDatesAsClassificationNames())
		{
			// The column value is the date's string representation, but the value is a date
			// constraint -> Parse the column value as a date before checking the constraint
			Format format = UnitSettingPlugin.getInstance().getDateOnlyFormat();
			Date val1 = null;
			try
			{
				// A component value that does not parse with the date-only format counts as no
				// match rather than an error.
				val1 = (Date)format.parseObject(componentValue.toString());
			}
			catch (ParseException e)
			{
				return false;
			}
			return DateConstraints.matches(val1, value, DateFormat.class);
		}
		else
		{
			return Operators.MATCHES.accept(componentValue, value);
		}		
	}

	@Override
	Object getDefaultValue()
	{
		return "*";
	}

	@Override
	public Class<?> getColumnClass()
	{
		Classification refClassification = propertyRef.getClassification();
		// The column class follows the same date test as getCellEditor and matchesValue, so all
		// three must change together.
		if (refClassification != null && refClassification.isDatesAsClassificationNames())
		{
			return DateConstraints.class;
		}
		else
		{
			return String.class;
		}
	}

	@Override
	public PropertyReference getPropertyReference()
	{
		return propertyRef;
	}
	
	/**
	 * @return The name of the referred classification
	 */
	public String getReferredClassification()
	{
		// This is null only when propertyRef is null.
		return propertyRef != null
			? propertyRef.getName()
			: null;
	}
	
}
