/*
 * Edits numeric table and tree cells in a borderless text field driven by either a NumberFormat or
 * a UnitFormat. Each constructor replaces DefaultCellEditor's delegate with one that loads the
 * cell's value into the field and reads the field's value back. Both component getters copy the
 * host table's or tree's font onto the editor.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;

// - extends DefaultCellEditor
///////////////////////////////////////////////////////////////////////////////////////////////////
public class FormattedCellEditor extends DefaultCellEditor
{
	public FormattedCellEditor(final NumberFormat format)
	{
		// DefaultCellEditor stores this field as editorComponent, so getComponent and
		// editorComponent both return the same object.
		super(new ValueWithUnitField(format));
		
		((ValueWithUnitField) getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
		final ValueWithUnitField field = (ValueWithUnitField) editorComponent;
		field.setBorder(null);
		
		// Replacing the delegate makes DefaultCellEditor use the field's own value, not its raw
		// text, when loading and reading the cell.
		delegate = new EditorDelegate()
		{
			@Override
			public void setValue(final Object value)
			{
				// Doubles go straight into the field. Any other non-null value is turned into text
				// and parsed by the format. A failed parse leaves the field empty, just as null
				// does.
				if (value instanceof Double)
					field.setValue(value);
				else if (value != null)
				{
					try
					{
						final Object parsedValue = format.parse(value.toString());
						field.setValue(parsedValue);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						field.setValue(null);
					} 
				}
				else
					field.setValue(null);
			}
			
			@Override
			public Object getCellEditorValue()
			{
				try
				{
					// commitEdit turns the typed text into the field's value. If it throws, the
					// trace is printed and getValue returns whatever value the field held before.
					field.commitEdit();
				} catch (ParseException ex)
				{
					ex.printStackTrace();
				}
				return field.getValue();
			}
		};
	}
	
	public FormattedCellEditor(final UnitFormat format)
	{
		// Unlike the NumberFormat constructor, this one leaves the field's alignment unchanged.
		super(new ValueWithUnitField(format));
		
		final ValueWithUnitField field = (ValueWithUnitField) editorComponent;
		field.setBorder(null);
		
		delegate = new EditorDelegate()
		{
			@Override
			public void setValue(final Object value)
			{
				if (value instanceof Double)
					field.setValue(value);
				else if (value != null)
				{
					try
					{
						final Object parsedValue = format.parse(value.toString());
						field.setValue(parsedValue);
					} catch (Exception ex)
					{
						ex.printStackTrace();
						field.setValue(null);
					} 
				}
				else
					field.setValue(null);
			}
			
			@Override
			public Object getCellEditorValue()
			{
				try
				{
					// A ParseException is ignored here without output, so the value held before
					// the edit is returned.
					field.commitEdit();
				} catch (ParseException ex)
				{
				}
				return field.getValue();
			}
		};
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		final Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Uses the table's font so the text being edited appears in the same font as the table.
		component.setFont(table.getFont());
		return component;
	}
	
	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
	{
		final Component component = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		component.setFont(tree.getFont());
		return component;
	}
}
