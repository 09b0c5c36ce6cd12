/*
 * Mouse listener for tables and lists that, on a popup trigger, first adjusts the selection to the
 * row or item under the pointer and then calls the subclass's showPopup. Each subclass only has to
 * build and show the menu; the selection is already settled when showPopup runs.
 */
package com.renlerex.saf.core.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;

/**
 * Adds proper selection behavior to a table or list that supports popup-menus.
 */
public abstract class PopupMenuListener extends MouseAdapter {

    /**
     * The trigger is checked on both press and release because which of the two reports
     * isPopupTrigger depends on the platform.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            selectPressed(e);
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e){
        if (e.isPopupTrigger()) {
            selectPressed(e);
            showPopup(e);
        }
    }

    /**
     * Override this to show the actual popup menu.
     * @param e mouse-event triggering the popup
     */
    public abstract void showPopup(MouseEvent e);

    /**
     * If rows 2 and 5 are selected, right-clicking row 5 keeps both, while right-clicking row 3
     * leaves only row 3 selected. rowAtPoint gives -1 below the last row, so such clicks leave the
     * selection alone.
     */
    private void selectPressed(MouseEvent e) {
        Object source = e.getSource();

        if (source instanceof JTable) {
            JTable table = (JTable)source;
            boolean isPointedRowSelected = false;
            int pointedRow = table.rowAtPoint(e.getPoint());
            if (pointedRow >= 0 && pointedRow < table.getRowCount()) {
                int[] selectedRows = table.getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    if (selectedRows[i] == pointedRow) {
                        isPointedRowSelected = true;
                        break;
                    }
                }
                if (!isPointedRowSelected) {
                    table.getSelectionModel().setSelectionInterval(pointedRow, pointedRow);
                }
            }
        } else if (source instanceof JList) {
            JList list = (JList)source;
            // locationToIndex returns -1 for an empty list, which the bounds check below skips.
            int index = list.locationToIndex(e.getPoint());
            ListModel model = list.getModel();

            if ((model != null) && (index >= 0) && (index < model.getSize())) {
                // Selects the clicked element unless it is already selected, and scrolls it into view.
                if (!list.isSelectedIndex(index)) {
                    list.setSelectedIndex(index);
                }
                list.ensureIndexIsVisible(index);
            }
        }
    }

}
