/*
 * Renders the cells of a list of row numbers beside a sheet table so they look like that table's
 * column headers. One label is reused for every cell and only its text changes.
 */
package com.renlerex.saf.plugins.externaldataplugin.excel.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Draws the row numbers beside a sheet table like its column headers.
 */
class RowHeaderCellRenderer
		extends JLabel
		implements ListCellRenderer
{
	private static final long serialVersionUID = 1L;

	RowHeaderCellRenderer(final JTable table)
	{
		// Border, colours and font are copied from the header once, so later changes to the header
		// are not followed.
		JTableHeader header = table.getTableHeader();
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(CENTER);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
	}

	public Component getListCellRendererComponent(final JList list, final Object value,
			final int index, final boolean isSelected, final boolean cellHasFocus)
	{
		// A null value gives an empty cell instead of the text "null".
		setText(value == null ? "" : value.toString());
		return this;
	}
}
