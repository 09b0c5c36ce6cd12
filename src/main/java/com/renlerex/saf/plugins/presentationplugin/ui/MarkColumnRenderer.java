/*
 * Draws the flag column with the same two icons as MarkColumnEditor, reusing one checkbox that is
 * set up again for each cell.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.icons.Icons;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class MarkColumnRenderer extends DefaultTableCellRenderer {
	
private static final long serialVersionUID = 1L;
Icon flagIcon=Icons.getIcon("/icons/issue/mark_flag_16x16.png");
Icon emptyflagIcon = Icons.getIcon("/icons/presentation/empty_flag_16x16.png");
private final JCheckBox flagCheckbox = new JCheckBox();

public MarkColumnRenderer() {
     flagCheckbox.setHorizontalAlignment( SwingConstants.CENTER );
     flagCheckbox.setIcon(emptyflagIcon);
     flagCheckbox.setSelectedIcon(flagIcon);
      
 }
 
@Override
public Component getTableCellRendererComponent(JTable table, Object value,
           boolean isSelected, boolean hasFocus, int row, int column) {
      Color bg;
      if (isSelected)
    	  bg=table.getSelectionBackground();
      else
    	  bg=table.getBackground();
      // The background follows the row's selection state. The enabled state is set only for a
      // non-negative row, so for a negative row the checkbox keeps the state from the previous
      // call.
      flagCheckbox.setBackground(bg);
      // The enabled state is updated for every row.
      if (row >= 0)
	      flagCheckbox.setEnabled(table.isCellEditable(row, column));
      // Null shows as unflagged. Any other value must be a Boolean, which the table's data model
      // supplies.
      flagCheckbox.setSelected((value != null && (Boolean)value));
      return flagCheckbox;
  }
 
}
