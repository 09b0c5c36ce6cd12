package com.renlerex.saf.core.ui;

import java.util.Vector;

import javax.swing.table.TableModel;

/**
 * Table model whose rows can be inserted, removed and moved from the table's tool bar.
 */
public interface ModifiableTableModel extends TableModel
{
    void addRow(int row, Vector<Object> data);

    void removeRow(int row);

    /**
     * @param rows Rows to move
     * @param amount Number of rows to move them by, negative for up
     */
    void moveRows(int[] rows, int amount);
}
