/*
 * Cell editor for a flag column that shares one centered checkbox, drawn with an empty flag icon
 * when unchecked and a flag icon when checked. Every toggle calls fireEditingStopped at once, so
 * the table reads the new Boolean from getCellEditorValue without any further action.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.icons.Icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

public class MarkColumnEditor extends AbstractCellEditor implements TableCellEditor {
private static final long serialVersionUID = 1L;
Icon flagIcon=Icons.getIcon("/icons/issue/mark_flag_16x16.png");
Icon emptyflagIcon = Icons.getIcon("/icons/presentation/empty_flag_16x16.png");
private final JCheckBox flagCheckbox = new JCheckBox();

public MarkColumnEditor() {
	flagCheckbox.setHorizontalAlignment( SwingConstants.CENTER );
	flagCheckbox.setIcon(emptyflagIcon);
	flagCheckbox.setSelectedIcon(flagIcon);
	flagCheckbox.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			 fireEditingStopped();
			
		}
	});
}

@Override
public Object getCellEditorValue() {
	return flagCheckbox.isSelected();
}

/**
 * Returning false keeps a click on the flag from changing the table's row selection.
 */
@Override
public boolean shouldSelectCell(EventObject anEvent) {
    return false;
}
@Override
public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int row, int column) {
	Color bg;
	if (isSelected)
		bg=table.getSelectionBackground();
	else
		bg=table.getBackground();
	flagCheckbox.setBackground(bg);
	flagCheckbox.setEnabled(table.isCellEditable(row, column));
	// A null value shows as unflagged. Any other value must be a Boolean.
	flagCheckbox.setSelected((value != null && (Boolean)value));
	return flagCheckbox;
}

}
