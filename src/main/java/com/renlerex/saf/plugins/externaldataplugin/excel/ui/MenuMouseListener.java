/*
 * Mouse listener that opens the column header menu at the point of a press, for the table column
 * under that point.
 */
package com.renlerex.saf.plugins.externaldataplugin.excel.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Shows the column reference menu of a clicked column header.
 */
class MenuMouseListener
		extends MouseAdapter
{
	private final JTable table;
	private final ColumnHeaderMenu menu;

	MenuMouseListener(final JTable table, final ColumnHeaderMenu menu)
	{
		this.table = table;
		this.menu = menu;
	}

	@Override
	public void mousePressed(final MouseEvent e)
	{
		int column = table.columnAtPoint(e.getPoint());
		// columnAtPoint returns -1 when the press lies outside every column, for example past the
		// last one, and then no menu opens.
		if (column >= 0)
			menu.show(e.getComponent(), e.getX(), e.getY(), column);
	}
}
