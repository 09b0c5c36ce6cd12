/*
 * Renders every table header cell as a one-item combo box whose only item is a shared
 * StringBuilder rewritten for each cell. For a given view column it searches the data source's
 * column references for one whose source column equals that index. A match shows the reference's
 * text in bold, plus its unit in brackets when the data type has one. Otherwise the header's own
 * value is shown in plain font. The same component is returned for all cells.
 */
package com.renlerex.saf.plugins.externaldataplugin.excel.ui;

import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSource;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A column header cell renderer.
 */
class ColumnHeaderCellRenderer
		extends JComboBox
		implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	private DataSource dSource;
	private Font plainFont;
	private Font boldFont;
	private StringBuilder buffer = new StringBuilder();

	/**
	 * Creates a column header cell renderer.
	 *
	 * @param table      the table.
	 * @param dataSource the data source.
	 */
	ColumnHeaderCellRenderer(final JTable table, final DataSource dataSource)
	{
		dSource = dataSource;
		// The buffer is the combo's only item, so editing it in place changes what the box
		// displays without touching the model.
		addItem(buffer);
		final JTableHeader header = table.getTableHeader();
		setOpaque(true);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		plainFont = header.getFont().deriveFont(Font.PLAIN);
		boldFont = header.getFont().deriveFont(Font.BOLD);
	}

	//==========================================================================
	// javadoc is inherited
	public Component getTableCellRendererComponent(
			final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column)
	{
		ColumnReference columns[] = dSource.getColumnReferences();
		int i = 0;
		for (; i < columns.length; i++)
			if (columns[i].getSourceColumn() == column)
				break;
		// i reaches the array length only when no reference is mapped to this column, including
		// when there are no references at all.
		if (i == columns.length)
		{
			setFont(plainFont);
			buffer.replace(0, buffer.length(), value.toString());
		}
		else
		{
			setFont(boldFont);
			buffer.replace(0, buffer.length(), columns[i].toString());
			if (columns[i].getDataType().hasUnit())
			{
				String unit = columns[i].getSourceColumnType().getUnit();
				buffer.append(" [").append(unit).append("]");
			}
		}
		return this;
	}
}
