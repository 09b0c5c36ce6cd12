/*
 * Declares what a filter property must provide: reading a value or values from an Entity, its
 * allowed operators, value conversion for storage, and table cell rendering and editing, while
 * staying Serializable.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.sae.redox.Entity;

import java.io.Serializable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Defines a way to search properties from entities.
 */
public interface PropertyReference extends TableCellRenderer, Serializable {
	public Class<?> getQuantityType();

	public Object getValue(Entity entity);

	public Object getValues(Entity entity);

	public OperatorInterface[] getOperators();

	public Object serializeValue(Object value);

	public Object deserializeValue(Object serialized);

	public TableCellEditor getTableCellEditor(Class<?> type, OperatorInterface operator);

	public String getStringValue(Object value);
}
