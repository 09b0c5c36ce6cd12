/*
 * A classification column whose value is an entity's runtime class, shown as its localized class
 * name, with no cell editor, default value or property reference.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.classificationplugin.listmodels.InfoClassGetter;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;

import javax.swing.table.TableCellEditor;

public final class ComponentClassificationColumn extends ClassificationColumn
{
	private static final long serialVersionUID = 3892240577562361674L;

	public ComponentClassificationColumn()
	{
		setName(ClassificationPlugin.getInstance().getString("ClassificationPopupMenu.NAME"));
	}

	@Override
	public TableCellEditor getCellEditor(Classification classification, InfoClassGetter classGetter)
	{
		return null;
	}

	@Override
	public boolean matchesValue(Object componentValue, Object value)
	{
		// Null or Entity.class acts as a wildcard that matches any component value; otherwise only
		// an equal non-null value matches.
		if (value == null || Entity.class == value)
			return true;
		if (componentValue != null)
		{
			return value.equals(componentValue);
		}
		return false;
	}

	@Override
	Object getDefaultValue()
	{
		return null;
	}

	@Override
	public Class<?> getColumnClass()
	{
		// Values are Class objects, as getValue returns.
		return Class.class;
	}

	@Override
	public PropertyReference getPropertyReference()
	{
		return null;
	}

	@Override
	public String getStringValue(SEntity entity)
	{
		return (entity != null ? entity.getLocalizedClassName() : null);
	}

	@Override
	public Object getValue(SEntity entity)
	{
		return (entity != null ? entity.getClass() : null);
	}
}
