/*
 * Base for table cell renderers that turn a cell value into text with a Format supplied by a
 * subclass. The standard Swing label renderer then draws that text right-aligned. Subclasses only
 * implement getFormat, which is called again for every cell painted.
 */
package com.renlerex.saf.plugins.unitsettingplugin.ui;

import java.awt.Component;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Generic renderer for formatting values.
 */
public abstract class FormatCellRenderer extends DefaultTableCellRenderer {
  private static final long serialVersionUID = 1L;

  public FormatCellRenderer() {
    setHorizontalAlignment(SwingConstants.RIGHT);
    setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
  }

  public abstract Format getFormat();

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    // Format.format throws IllegalArgumentException when the Format cannot handle the value, so
    // every value in a column using this renderer must suit the subclass's Format.
    value = getFormat().format(value);
    // The formatted string replaces the raw value, so the superclass only sets the label text,
    // colours and border.
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }

}
