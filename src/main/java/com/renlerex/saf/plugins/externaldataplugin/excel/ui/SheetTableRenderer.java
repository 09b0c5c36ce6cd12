package com.renlerex.saf.plugins.externaldataplugin.excel.ui;

import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Cell renderer for {@link SheetTableModel}, renders each cell with color taken from
 * the specific cell, row or column in the Excel sheet.
 * 
 */
public class SheetTableRenderer extends DefaultTableCellRenderer {

    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, 
                                                   boolean isSelected, boolean hasFocus, int row,
                                                   int column) {
        if (value instanceof Date) {

            // The display uses the full date format, while convert writes text columns with the
            // date-only format.
            DateFormat df = UnitSettingPlugin.getInstance().getDateFormat();
            value = df.format((Date) value);
        } else if (value instanceof String) {
            // Make sure that each text cell value is escaped for HTML (this is how JTable handles
            // newline characters for instance)
            value = StringUtils.getHtmlEscapedString((String) value, true);
        }
        // The superclass sets text and default colors first; the background is replaced below.
        super.getTableCellRendererComponent(table, value, isSelected,
                                            hasFocus, row, column);
        TableModel model = table.getModel();
        Color bg = null;
        if (model instanceof SheetTableModel) {
            SheetTableModel sheetTM = (SheetTableModel) model;
            bg = sheetTM.getColorAt(row, column);
            // Darkening keeps selected cells distinguishable while still showing the sheet's fill
            // color.
            if (bg != null && isSelected) {
                bg = bg.darker();
            }
        }
        if (bg == null) {
            bg = isSelected ? Color.LIGHT_GRAY : Color.WHITE;
        }
        // The background is set on every call because one renderer component is reused for all
        // cells and must not carry a previous cell's color.
        super.setBackground(bg);
        return this;
    }

}
