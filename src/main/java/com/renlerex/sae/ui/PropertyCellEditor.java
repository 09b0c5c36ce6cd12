/*
 * Table cell editor for Property values, built on a check box, combo box or text field.
 * getTableCellEditorComponent hands the editor widget the property's underlying value and
 * remembers the property and the table. stopCellEditing then converts the edited value to the
 * property's type and writes it back.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.StringProperty;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class PropertyCellEditor extends DefaultCellEditor
{
	protected Property property;
	protected JTable table;

	public PropertyCellEditor(JCheckBox c)
	{
		super(c);
	}

	public PropertyCellEditor(JComboBox c)
	{
		super(c);
	}

	public PropertyCellEditor(JTextField c)
	{
		super(c);
	}

	@Override
        public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		if(value instanceof Property && value != null) {
			property = (Property)value;
			this.table = table;
			// The widget edits the wrapped value, not the Property object, so the cell shows and
			// edits the raw value.
			return super.getTableCellEditorComponent(table, property.getValue(), isSelected, row, column);
		} else {
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}

	@Override
        public boolean stopCellEditing() {
		boolean status = super.stopCellEditing();

		// check that property stop value has been called
		// and that property type has not been exceptioned
		if(status) {
			// Only a caller that finds no hold active takes one, and only that caller releases it,
			// so a hold taken further up is left in place.
			boolean holdStatus = Property.getMethodHold();
			// lock out recursive property updating (if needed)
			if(!holdStatus) {
				Property.holdMethods();
            }
			// Double and integer properties are parsed from the text; input such as "abc" throws
			// before setValue is called, so the property keeps its old value and false is
			// returned.
			Object value = getCellEditorValue();
			try {
				if (property instanceof ObjectProperty)
					((ObjectProperty) property).setValue(value, true);
				else if (property instanceof DoubleProperty)
					((DoubleProperty) property).setValue(Double.parseDouble(value.toString()), true);
				else if (property instanceof IntegerProperty)
					((IntegerProperty) property).setValue(Integer.parseInt(value.toString()), true);
				else if (property instanceof StringProperty)
					((StringProperty) property).setValue(value.toString(), true);
				else
					throw new UnsupportedOperationException("Property of class : " + property.getClass() + " not supported.");
				table.repaint();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on success and on failure, so a hold taken here is always released.
				if(!holdStatus)
					Property.releaseMethods();
			}

			return status;
		}

		return status;
	}
}
