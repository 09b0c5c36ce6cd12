package com.renlerex.sae.ui;

import javax.swing.event.TreeSelectionListener;

public abstract class IObjectTreeTableSelectionListener implements TreeSelectionListener {

	protected int[] previousRows = null;

	
	/**
	 * Compares the selected rows to the previous selection and stores the new
	 * selection. The selection has changed whenever the number of rows does
	 * not match or some of the indices differ. Implemented as a helper method
	 * for derived classes to check whether the selection has changed.
	 *  
	 * @return true if selection has changed
	 */
	protected boolean selectionChanged(int[] rows) {
		// The rows array is kept as passed and compared element by element on the next call. Order
		// matters, so [1, 2] followed by [2, 1] counts as a change.
		boolean selectionChanged = false;
		
		if (previousRows==null && rows!=null && rows.length>0) {
			selectionChanged = true;
		} else if (previousRows==null || rows==null) {
			selectionChanged = previousRows!=null && previousRows.length>0;
		} else if (previousRows.length==rows.length) {
			for (int i=0; i<rows.length; i++) {
				if (rows[i] != previousRows[i]) {
					selectionChanged = true;
					break;
				}
			}
		} else {
			selectionChanged = true;
		}
		previousRows = rows;
		return selectionChanged;
	}
}
