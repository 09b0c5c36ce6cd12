package com.renlerex.saf.plugins.externaldataplugin.excel.ui;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.saf.plugins.externaldataplugin.ColumnDataTypes;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.excel.ExcelDataSource;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 *  Custom table model to display any given Excel worksheet. This table model considers boolean,
 *  string, number and color formats from the Excel sheet and converts
 *  them to appropriate values which can be displayed in a {@link javax.swing.JTable}.
 *
 */
public class SheetTableModel extends AbstractTableModel {
    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = 1L;
    /*
     * Worksheet whose data is shown in the model.
     */
    private Sheet sheet;
    /*
     * Number formatting code of HSSF&nbsp;general, a.k.a. 'General'
     */
    private static final short HSSF_FORMAT_GENERAL = 0x0;
    /*
     * Number formatting code of HSSF&nbsp;text
     */
    private static final short HSSF_FORMAT_TEXT = 0x31;
    /*
     * Number formatting code of HSSF&nbsp;percent, a.k.a. '0%'
     */
    private static final short HSSF_FORMAT_PERCENT = 0xA;
    // //////////////////////////////////////////////////////////////////////
    // Attributes.
    // ////////////////////////////////
    // ////////////////////////////////////////
    /**
     * Number of columns, i.e. one past the last column index having a cell.
     */
    private int lastColumn;

    /**
     * Constructor builds an Excel table model using given sheet.
     */
    public SheetTableModel(final Sheet sheet) {
        // Column count is the highest cell index over all rows plus one. Cells only in columns 0
        // and 4 give 5 columns, and a sheet with no cells still gives 1.
        lastColumn = 0;
        this.sheet = sheet;
        final Iterator<Row> i = sheet.rowIterator();
        while (i.hasNext()) {
            final Row row = i.next();
            @SuppressWarnings("unchecked")
            final Iterator<Cell> cells = row.cellIterator();
            while (cells.hasNext()) {
                final Cell cell = cells.next();
                lastColumn = Math.max(lastColumn, cell.getColumnIndex());
            }
        }
        lastColumn++;
    }

    // Returns color from the given cell style.
    private Color getColor(CellStyle cellStyle) {
        Color color = null;
        if (cellStyle != null) {
            org.apache.poi.ss.usermodel.Color col = cellStyle.getFillForegroundColorColor();
            color = getColor(col);
        }
        return color;
    }

    /*
     * Converts minus bytes to positive integers
     */
    private int toInt(byte b) {
        // Java bytes are signed, so -1 becomes 255 and -128 becomes 128; values 0 to 127 are
        // unchanged.
        int i = b;
        if (i < 0) {
            i = i + 256;
        }
        return i;
    }

    /*
     * Checks POI color type and parses a Java color from it.
     */
    private Color getColor(org.apache.poi.ss.usermodel.Color col) {
        // Color types other than HSSF and XSSF, and XSSF colors without RGB bytes, yield null.
        Color color = null;
        if (col instanceof HSSFColor) {
            HSSFColor c = (HSSFColor) col;
            short[] triplet = c.getTriplet();
            color = new Color(triplet[0], triplet[1], triplet[2]);
        } else if (col instanceof XSSFColor) {
            XSSFColor c = (XSSFColor) col;
            byte[] rgb = c.getRgb();
            if (rgb != null) {
                color = new Color(toInt(rgb[0]),
                                  toInt(rgb[1]),
                                  toInt(rgb[2]));
            }
        }
        return color;
    }

    /**
     * Returns color under the given cell position.
     * @param row
     * @return {@link Color} The color, or null
     */
    public Color getColorAt(int row, int column) {
        // Precedence is cell style, then row style, then column style. A style counts only when
        // its fill pattern is solid foreground. A missing row goes straight to the column style.
        CellStyle style = null;
        Row dataRow = sheet.getRow(row);
        if (dataRow != null) {
            Cell cell = dataRow.getCell((short) column);
            if (cell != null) {
                style = cell.getCellStyle();
                if (style != null && style.getFillPattern() != HSSFCellStyle.SOLID_FOREGROUND) {
                    style = null;
                }
            }
            if (style == null) {
                style = dataRow.getRowStyle();
                if (style != null && style.getFillPattern() != HSSFCellStyle.SOLID_FOREGROUND) {
                    style = null;
                }
            }
        }
        if (style == null) {
            style = sheet.getColumnStyle(column);
            if (style != null && style.getFillPattern() != HSSFCellStyle.SOLID_FOREGROUND) {
                style = null;
            }
        }
        if (style != null && style.getFillPattern() == HSSFCellStyle.SOLID_FOREGROUND) {
            return getColor(style);
        }
        return null;
    }
    
    /*
     * Returns <code>true</code> if the given cell style represents a date format in Excel.
     */
    private boolean isDateFormat(CellStyle cellStyle) {
        if (cellStyle == null) {
            return false;
        }
        // Built-in date formats first, then custom formats containing a year pattern.
        if (DateUtil.isInternalDateFormat(cellStyle.getDataFormat())) {
            return true;
        }
        // Custom formats count as dates only if they contain "yyyy"; "dd.mm.yyyy" does, "dd.mm.yy"
        // does not.
        String dataFormat = cellStyle.getDataFormatString();
        return (dataFormat != null && dataFormat.indexOf("yyyy") != -1);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Row row = sheet.getRow(rowIndex);
        Object data = null;
        if (row != null) {
            Cell cell = row.getCell((short) columnIndex);
            if (cell != null) {
                // Formula cells share this path because their result may be numeric, text or
                // boolean. The value is tried as a number, then a string, then a boolean.
                switch (cell.getCellType()) {
                    case Cell.CELL_TYPE_NUMERIC:
                    case Cell.CELL_TYPE_FORMULA:
                        try {
                            // Try to get value as number first, cell.getStringCellValue()
                            // does not parse numbers at all.
                            double number = cell.getNumericCellValue();
                        
                            // NaN is not shown as a number; data stays null and the string read is
                            // tried.
                            if (!Double.isNaN(number)) {
                                boolean isDate = false;
                                CellStyle rowStyle = row.getRowStyle();
                                CellStyle columnStyle = sheet.getColumnStyle(columnIndex);
                                CellStyle cellStyle = cell.getCellStyle();
                                // Top style overrides (if present):
                                if (cellStyle != null) {
                                    isDate = isDateFormat(cellStyle);
                                }
                                // Refer to column style if row or cell does not specify:
                                else if (columnStyle != null) {
                                    isDate = isDateFormat(columnStyle);
                                }
                                // In all other cases, refer to the row style:
                                else if (rowStyle != null) {
                                    isDate = isDateFormat(rowStyle);
                                 }
                                
                                // Zero, negative or out-of-range serial numbers stay numbers even
                                // under a date format.
                                if (isDate && (number > 0) && DateUtil.isValidExcelDate(number)) {
                                    data = cell.getDateCellValue();
                                } 
                                else {
                                    // Whole numbers become Integer only under General or Text
                                    // format, so 3.0 gives 3 and 2.5 stays Double. Numbers beyond
                                    // int range fail the test because the cast saturates, and they
                                    // stay Double.
                                    int dataFormat = (cellStyle != null)
                                                    ? cellStyle.getDataFormat()
                                                    : HSSF_FORMAT_GENERAL;
                                    // Try to demote floats to ints (by the notion given in Excel)
                                    boolean formatAsInteger = (dataFormat == HSSF_FORMAT_GENERAL)
                                                    || (dataFormat == HSSF_FORMAT_TEXT);
                                    if (formatAsInteger && (number - (int) number == 0)) {
                                        data = new Integer((int) number);
                                    } else {
                                        data = new Double(number);
                                    }
                                }
                            }
                        } catch (Exception e) { }
                        if (data == null) {
                            try {
                                data = cell.getStringCellValue();
                            } catch (Exception e) {
                                // Try boolean type if string does not fit either
                                if (data == null) {
                                     try {
                                         data =
                                             cell.getBooleanCellValue()
                                             ? Boolean.TRUE
                                             : Boolean.FALSE;
                                     } catch (Exception e2) {
                                         // Do nothing here, continue, rely on default null data
                                     }
                                }
                            }
                        }
                        break;
                    case Cell.CELL_TYPE_STRING:
                        data = cell.getStringCellValue();
                        break;
                    case Cell.CELL_TYPE_BOOLEAN:
                        data = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
                        break;
                    default:
                        // Nothing here because null is used for unknown data type.
                }
            }
        }
        return data;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // getLastRowNum is zero-based. Empty rows in between are counted, and getValueAt returns
        // null for them.
        return sheet.getLastRowNum() + 1;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return lastColumn;
    }

    /**
     * Converts the sheet as the given {@link ExcelDataSource} indicates and returns the resulting
     * {@link DefaultTableParameterModel} object containing the converted data.
     */
    public DefaultTableParameterModel convert(ExcelDataSource excelDataSource) {

        // The result has one row per selected row index and one column per column reference, both
        // in the given order.
        ColumnReference[] columnRefs = excelDataSource.getColumnReferences();

        int[] rows = excelDataSource.getRows();
        Vector rowsVector = new Vector(rows.length);
        Vector columnNameVector = new Vector(columnRefs.length);

        // create data vector from the sheet
        for (int i = 0; i < rows.length; i++) {
            Vector rowVector = new Vector(columnRefs.length);
            rowsVector.add(rowVector);
            for (int j = 0; j < columnRefs.length; j++) {
                int eRow = rows[i];
                int eCol = columnRefs[j].getSourceColumn();
                Object value = getValueAt(eRow, eCol);
                ColumnDataTypes dataType = columnRefs[j].getDataType();
                
                try {
                    // Dates in text columns use the date-only format, not the date-and-time format
                    // the renderer shows.
                    if (dataType == ColumnDataTypes.STRING && value instanceof Date) {
                        DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
                        value = df.format(value);
                    }
                    
                    // In COLOR columns the cell fill becomes the value. A Double cell value in [0,
                    // 1] sets transparency in percent: 0.25 gives 25. A whole number under General
                    // arrives as Integer and gives 0.
                    Color color = getColorAt(eRow, eCol);
                    if (dataType == ColumnDataTypes.COLOR && color != null) {
                        int transparency = 0;
                        // Try to get a value for transparency from the cell, note the value given 
                        // in Excel must always be in range [0,1], otherwise transparency is always zero.
                        if (value instanceof Double) {
                            double d = ((Double) value).doubleValue();
                            if (d >= 0 && d <= 1) {
                                transparency = (int) ((d) * 100);
                            }
                        }
                        value = new MaterialInfo(color.getRed(), color.getGreen(), color.getBlue(),
                                                 transparency);
                    }
                    
                    value =
                        dataType.convert(value, columnRefs[j].getSourceColumnType());
                } catch (Exception e) {
                    value = null;
                }
                rowVector.add(value);
            }
        }
        // Column names follow the same order as the column references used for the data.
        for (int i = 0; i < columnRefs.length; i++) {
            columnNameVector.add(columnRefs[i].getLocalizedStringDisplayName());
        }
        DefaultTableParameterModel parameterModel =
            new DefaultTableParameterModel(rowsVector, columnNameVector);
        return parameterModel;
    }
}
