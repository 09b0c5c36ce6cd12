/*
 * Replaces Boolean cell values with localized true and false texts, then lets the default renderer
 * draw that text. Any other value is passed on unchanged.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.Application;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders boolean values as localized true/false texts.
 */
public class BooleanTableCellRenderer
    extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Both texts are looked up once, when the class loads, so the application resources must be
     * available by the time the class is first used.
     */
    private static final String TRUE = Application.
        getResources().
        getString("BooleanTableCellRenderer.TRUE");

    private static final String FALSE = Application.
        getResources().
        getString("BooleanTableCellRenderer.FALSE");

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {

        if (value instanceof Boolean) {
            Boolean b = (Boolean) value;
            value = (b.booleanValue() ? TRUE : FALSE);
        }
        return super.getTableCellRendererComponent(
            table, value, isSelected, hasFocus, row, column);
    }
}
