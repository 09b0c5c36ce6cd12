/*
 * Table model built on DefaultTableModel whose row insert and move operations skip source indices
 * that are out of range.
 */
package com.renlerex.saf.core.ui;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Default table model implementing ModifiableTableModel.
 */
public class DefaultModifiableTableModel extends DefaultTableModel implements ModifiableTableModel
{
    private static final long serialVersionUID = 1L;

    public DefaultModifiableTableModel(final int columnCount)
    {
        super(0, columnCount);
    }
    
    public DefaultModifiableTableModel(final Vector<Object> data, final Vector<String> columnNames)
    {
    	super((Vector) data, columnNames);
    }
    
    @Override
    public void addRow(int row, final Vector<Object> data)
    {
        // A row equal to getRowCount appends at the end; any other out-of-range index is ignored.
        if (row >= 0 && row <= getRowCount())
        {
            insertRow(row, data);
        }
    }
    
    @Override
    public void moveRows(final int[] rows, final int amount)
    {
        // Rows move one at a time in array order, and only the source index is checked here.
        for (int row : rows)
        {
            if (row >= 0 && row < getRowCount())
            {
                moveRow(row, row, row + amount);
            }
        }
    }
}
