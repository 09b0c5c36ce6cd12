package com.renlerex.sae.ui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import javax.swing.JTable;

/**
 * Copy & Paste Adapter for JTable.<br>
 * Excel-like copy and paste, allows to copy and paste blocks of information.
 * 
 */
public class ExcelAdapter
    extends AbstractAdapter {

    // Specific allow copy flag
    private final boolean copyAllowed;

    /**
     * Creates a new adapter for the given table component.
     * 
     * @param table
     *            JTable - table on which the adapter is applied
     * @param copyAllowed
     * @param pasteAllowed
     *            boolean - specifies if pasting is allowed
     */
    public ExcelAdapter(JTable table, boolean copyAllowed, boolean pasteAllowed) {
        // Copy is always enabled in the base class so the copy action still reaches copy(). When
        // copying is disallowed, copy() overwrites the clipboard with an empty string instead of
        // leaving older content.
        super(table, true, pasteAllowed);
        this.copyAllowed = copyAllowed;
    }

    @Override
    protected void copy() {
        if (!copyAllowed) {
            // Put an empty string on the clipboard
            Clipboard clipboard = getClipboard();
            StringSelection stsel = new StringSelection("");
            clipboard.setContents(stsel, stsel);
            return;
        }

        JTable table = getTable();
        Clipboard clipboard = getClipboard();
        int[] rowsselected = table.getSelectedRows();
        int[] colsselected = table.getSelectedColumns();
        // Rows are joined by newlines and cells by tabs, with no trailing separator. For example,
        // rows {1,2} and columns {0,1} give "a\tb\nc\td".
        if ((colsselected.length > 0) || (rowsselected.length > 0)) {
            try {
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < rowsselected.length; i++) {
                    for (int j = 0; j < colsselected.length; j++) {
                        buffer.append(getValue(rowsselected[i], colsselected[j]));
                        if (j < colsselected.length - 1) {
                            buffer.append("\t");
                        }
                    }
                    if (i < rowsselected.length - 1) {
                        buffer.append("\n");
                    }
                }
                StringSelection stsel = new StringSelection(buffer.toString());
                clipboard.setContents(stsel, stsel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void paste() {
        JTable table = getTable();
        Clipboard clipboard = getClipboard();
        int[] rowsselected = table.getSelectedRows();
        int[] colsselected = table.getSelectedColumns();
        // Pasting needs both a row and a column selected. The block is anchored at the first
        // selected row and column.
        if ((colsselected.length > 0) && (rowsselected.length > 0)) {
            int startRow = rowsselected[0];
            int startCol = colsselected[0];
            try {
                // Clipboard content that is not a string throws here. It is caught below, so
                // nothing is pasted.
                String cbString = (String)clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);
                if (cbString != null && cbString.length() > 0) {
                    // Empty cells and rows are kept, so every separator advances the column or
                    // row. A single trailing newline ends the block and adds no row.
                    String[] rows = cbString.split("\n", -1);
                    int rowCount = cbString.endsWith("\n") ? rows.length - 1 : rows.length;
                    int i = 0;
                    while (i < rowCount) {
                        String rowstring = rows[i];
                        String[] columns = rowstring.split("\t", -1);
                        int j = 0;
                        while (j < columns.length) {
                            String value = columns[j];
                            // Values falling outside the table are dropped. The table is never
                            // extended, and cells receive String values.
                            if (startRow + i < table.getRowCount() && startCol + j < table.getColumnCount()) {
                                table.setValueAt(value, startRow + i, startCol + j);
                            }
                            j++;
                        }
                        i++;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
