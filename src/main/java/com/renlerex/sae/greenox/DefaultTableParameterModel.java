package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * @see javax.swing.table.DefaultTableModel
 */
public class DefaultTableParameterModel extends DefaultTableModel {

	/**
	 * Serialized models are read back with this UID, so changing it makes earlier stored instances
	 * unreadable.
	 */
	static final long serialVersionUID = 1614269375025406328L;

	private boolean editable = true;

	private HashMap columnClasses = new HashMap();

	/**
	 * @see DefaultTableModel#setColumnIdentifiers(Object[])
	 */
	public DefaultTableParameterModel(final String[] columnNames) {
		setColumnIdentifiers(columnNames);
	}
	
	/**
	 * @see DefaultTableModel#DefaultTableModel(Object[], int)
	 */
	public DefaultTableParameterModel(final LocalizedString[] columnNames, final int numRows) {
		setColumnIdentifiers(columnNames);
		// Adds numRows empty rows.
		setRowCount(numRows);
	}	

	/**
	 * @see DefaultTableModel#DefaultTableModel(Vector, Vector)
	 */
	public DefaultTableParameterModel(final Vector data, final Vector columnNames) {
		super(data, columnNames);
	}

	public void setDataVector(final Vector newData) {
		// Replaces the rows but keeps the current column identifiers.
		super.setDataVector(newData, columnIdentifiers);
	}

	public void setColumnClass(final int column, final Class clazz) {
		columnClasses.put(new Integer(column), clazz);
	}

	/**
	 * Returns the most specific superclass for all the cell values in the column.
	 */
	public Class getColumnClass(final int column) {
		// Classes are keyed by an Integer column index. Columns without an entry fall back to
		// DefaultTableModel.
		final Class clazz = (Class)columnClasses.get(new Integer(column));

		if (clazz != null) {
			return clazz;
		}
		return super.getColumnClass(column);
	}
	/**
	 * Sets the column identifier for the column as specified in the array
	 * @param columnNames the columns
	 */
	public void setColumnIdentifiers(final LocalizedString[] columnNames) {

		super.setColumnIdentifiers(columnNames);

	}
	public Vector getColumnIdentifiers() {

		return columnIdentifiers;
	}
	
	public String getColumnName(final int column) {
        String result = null;
        // LocalizedString names give their localized value. A null identifier gives a null name.
        final Object name = columnIdentifiers.get(column);
        if (name instanceof LocalizedString) {
        	result = ((LocalizedString)name).getValue();
        } else if (name != null) {
        	result = name.toString();
        }
        return result;
    }
    /**
     * Returns the column number for the column id
     * @param key the column id to get the pos for
     * 
     * @return position of column in table, or the column count if not found
     */
  	public int getColumnNumber(final String key) {
  		
  		if (columnIdentifiers != null) {
			for (int i = 0; i < columnIdentifiers.size(); i++) {
				// The key must not be null when there are identifiers. Matching uses each
				// identifier's toString.
				if (key.equals(columnIdentifiers.get(i).toString())) {
					return i;
				}
			}
			// Not found returns the column count: with 3 columns, an unknown key gives 3. Null
			// identifiers give 0.
			return columnIdentifiers.size();
  		}
  		
		return 0;
  	} 

	public boolean isCellEditable(final int row, final int column) {
		// When editing is turned off, every cell is read-only, whatever the superclass allows.
		if (!editable) {
			return false;
		}
		return super.isCellEditable(row, column);
	}

	public void setEditable(final boolean b) {
		editable = b;
	}

}
