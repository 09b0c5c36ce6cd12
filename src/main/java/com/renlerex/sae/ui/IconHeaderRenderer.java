package com.renlerex.sae.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer that shows an icon in place of the column name, or the name if there is
 * no icon. It takes its font and colors from the header.
 */
public class IconHeaderRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final JTableHeader header;

	public IconHeaderRenderer(JTableHeader header, Icon icon) {
		this.header = header;
		setIcon(icon);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setFont(header.getFont());
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setText(getIcon() == null && value != null ? value.toString() : null);
		return this;
	}
}
