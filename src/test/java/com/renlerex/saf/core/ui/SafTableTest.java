/*
 * Checks that SafTable's add-row action stays disabled when the table is disabled and its model
 * then gains a row and fires a change.
 */
package com.renlerex.saf.core.ui;

import static org.junit.Assert.assertFalse;

import javax.swing.Action;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** The table's toolbar actions follow the table's enabled state. */
public class SafTableTest
{
	@Test
	public void disabledTableKeepsAddActionDisabledWhenRowsChange() throws Exception
	{
		DefaultTableModel model = new DefaultTableModel(1, 1);
		SafTable table = new SafTable(model);
		Action add = table.getAddRowAction();
		table.setEnabled(false);

		model.addRow(new Object[] { "a" });

		assertFalse(add.isEnabled());
	}
}
