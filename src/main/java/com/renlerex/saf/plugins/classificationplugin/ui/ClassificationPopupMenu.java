/*
 * Builds the right-click menu of a classification settings table, with new, edit, rename, remove,
 * move-left, move-right, ascending and descending sort for the clicked column. showPopup stores
 * the clicked column in pressedColumnIndex and sets which items are enabled before showing the
 * menu, and every action reads that stored index when it runs, so the menu must be shown (or
 * editColumn(MouseEvent) called) before an action fires. The actions hand their work to the table
 * (swapColumns, sort, setColumnName, replaceColumn), and editing goes through a
 * ClassificationPropertyChooserDialog. The new and remove actions belong to the owning dialog, so
 * this menu also changes their enabled state.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

final class ClassificationPopupMenu
    extends SafPopupMenu
{
    private static final long serialVersionUID = 1L;

    private final Classification.ClassificationTableModel tableModel;
    private final ClassificationSettingsDialog.ClassificationTable table;
    private final Classification classification;
    private final ClassificationSettingsDialog dialog;

    private final MoveColumnLeftAction moveColumnLeftAction;
    private final MoveColumnRightAction moveColumnRightAction;
    private final RenameColumnAction renameColumnAction;
    private final EditColumnAction editColumnAction;
    private final SetAscendingAction setAscendingAction;
    private final SetDescendingAction setDescendingAction;

    /**
     * The actions are always created, but menu items are added only outside viewer sessions, so in
     * a viewer session the popup has no entries.
     */
    protected ClassificationPopupMenu(
        ClassificationSettingsDialog dialog,
        ClassificationSettingsDialog.ClassificationTable table,
        Classification classification)
    {
        this.dialog = dialog;
        this.table = table;
        this.classification = classification;
        tableModel = classification.getTableModel();
        moveColumnRightAction = new MoveColumnRightAction();
        renameColumnAction = new RenameColumnAction();
        editColumnAction = new EditColumnAction();
        moveColumnLeftAction = new MoveColumnLeftAction();
        setAscendingAction = new SetAscendingAction();
        setDescendingAction = new SetDescendingAction();
        if (!Session.isViewer()) {
            add(dialog.getNewColumnAction());
            add(editColumnAction);
            add(renameColumnAction);
            add(dialog.getRemoveColumnAction());
            addSeparator();
            add(moveColumnLeftAction);
            add(moveColumnRightAction);
            addSeparator();
            add(setAscendingAction);
            add(setDescendingAction);
        }
    }

    /**
     * Column index captured by the last showPopup or editColumn(MouseEvent); it starts at 0 and is
     * read by every action when it is invoked.
     */
    private int pressedColumnIndex = 0;

    public int getPressedColumnIndex()
    {
        return pressedColumnIndex;
    }

    protected void showPopup(MouseEvent e)
    {
        // Sorting needs at least one row, so both sort items are disabled when the table is empty.
        boolean enabled = table.getRowCount() > 0;
        setAscendingAction.setEnabled(enabled);
        setDescendingAction.setEnabled(enabled);

        final int columnIndex = table.columnAtPoint(e.getPoint());
        pressedColumnIndex = columnIndex;

        int columnCount = tableModel.getColumnCount();
        // Columns left of getClassificationColumnIndex() are user columns that may be edited,
        // renamed, removed or moved; a click at or right of that index only allows the remaining
        // items.
        int nameColumnIndex = tableModel.getClassificationColumnIndex();

        if (columnIndex < nameColumnIndex) {
            renameColumnAction.setEnabled(columnCount > 0);
            editColumnAction.setEnabled(columnCount > 0);
            dialog.getRemoveColumnAction().setEnabled(columnCount > 0);
            // With nameColumnIndex 3, a click on column 0 enables only right, column 1 enables
            // both, and column 2 enables only left, so a swap never reaches index -1 or the fixed
            // column.
            moveColumnLeftAction.setEnabled(columnIndex > 0);
            moveColumnRightAction.setEnabled(columnIndex + 1 < nameColumnIndex);

            show(e.getComponent(), e.getX(), e.getY());
        } else {
            // The menu is still shown here so that the new-column and sort items stay reachable.
            renameColumnAction.setEnabled(false);
            editColumnAction.setEnabled(false);
            dialog.getRemoveColumnAction().setEnabled(false);
            moveColumnLeftAction.setEnabled(false);
            moveColumnRightAction.setEnabled(false);
            show(e.getComponent(), e.getX(), e.getY());
        }
    }

    private final class MoveColumnLeftAction
        extends ClassificationSettingsDialog.ColumnAction
    {
        private static final long serialVersionUID = 1L;

        private MoveColumnLeftAction()
        {
            dialog.super("MoveColumnLeftAction");
        }

        @Override
        public void performAction(final ActionEvent e)
        {
            // The move only happens when the inherited isEnoughModules() check returns true;
            // otherwise the click does nothing.
            if (isEnoughModules()) {
                moveColumnLeft(pressedColumnIndex);
            }
        }
    }

    /**
     * Swaps with the previous column; showPopup enables this only when the index is above 0, so
     * columnIndex - 1 is not negative.
     */
    private void moveColumnLeft(int columnIndex)
    {
        swapColumns(columnIndex - 1, columnIndex);
    }

    private void swapColumns(int columnIndex1, int columnIndex2)
    {
        table.swapColumns(columnIndex1, columnIndex2);
    }

    private final class MoveColumnRightAction
        extends ClassificationSettingsDialog.ColumnAction
    {
        private static final long serialVersionUID = 1L;

        protected MoveColumnRightAction()
        {
            dialog.super("MoveColumnRightAction");
        }

        @Override
        public void performAction(final ActionEvent e)
        {
            if (isEnoughModules()) {
                moveColumnRight(pressedColumnIndex);
            }
        }
    }

    private final class SetAscendingAction
        extends ClassificationSettingsDialog.ColumnAction
    {
        private static final long serialVersionUID = 1L;

        protected SetAscendingAction()
        {
            dialog.super("SetAscendingAction");
            // Starts enabled, but showPopup overwrites this on every display depending on the row
            // count.
            setEnabled(true);
        }

        @Override
        public void performAction(final ActionEvent e)
        {
            if (isEnoughModules()) {
                table.sort(pressedColumnIndex, SortOrder.ASCENDING);
            }
        }
    }

    private final class SetDescendingAction
        extends ClassificationSettingsDialog.ColumnAction
    {
        private static final long serialVersionUID = 1L;

        protected SetDescendingAction()
        {
            dialog.super("SetDescendingAction");
            setEnabled(true);
        }

        @Override
        public void performAction(final ActionEvent e)
        {
            if (isEnoughModules()) {
                table.sort(pressedColumnIndex, SortOrder.DESCENDING);
            }
        }
    }

    /**
     * Swaps with the next column; showPopup enables this only when columnIndex + 1 is still left
     * of the classification column.
     */
    private void moveColumnRight(int columnIndex)
    {
        swapColumns(columnIndex, columnIndex + 1);
    }

    private final class RenameColumnAction
        extends ClassificationSettingsDialog.ColumnAction
    {
        private static final long serialVersionUID = 1L;

        private RenameColumnAction()
        {
            dialog.super("RenameColumnAction");
        }

        @Override
        public void performAction(final ActionEvent e)
        {
            if (isEnoughModules()) {
                // The view index captured at popup time is used directly as an index into the
                // classification's column list.
                ClassificationColumn column =
                    classification.getClassificationColumns().get(pressedColumnIndex);

                if (column != null) {
                    String title =
                        ClassificationPlugin.getInstance().getString(
                            "ClassificationPopupMenu.RenameColumnAction.InputDialog.TITLE");
                    String name = column.getName();
                    // The untrimmed original is kept so that an unchanged OK returns before the
                    // duplicate loop, which would otherwise match the column's own name and warn.
                    String tmp = name;
                    Window windowAncestor = SwingUtilities.getWindowAncestor(table);
                    // The input dialog is prefilled with the current name and returns null when
                    // cancelled.
                    name =
                        (String) JOptionPane.showInputDialog(
                            windowAncestor,
                            "",
                            title,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            null,
                            name);
                    if (name == null) {
                        // The dialog was cancelled
                        return;
                    }
                    if (name.equals(tmp)) {
                        // Nothing to do
                        return;
                    }
                    // The trimmed name is checked against every column with an exact,
                    // case-sensitive match; for example "Zone " becomes "Zone" and is refused if
                    // any column is already called "Zone".
                    name = name.trim();
                    for (ClassificationColumn c : classification.getClassificationColumns()) {
                        if (name.equals(c.getName())) {
                            Object[] value = { name };
                            String message =
                                ClassificationPlugin.getInstance()
                                    .getString("ClassificationPopupMenu.Duplicate_Column",
                                               value);
                            JOptionPane.showMessageDialog(windowAncestor,
                                                          message,
                                                          "",
                                                          JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }

                    // A name that is empty after trimming is dropped without a message, so the
                    // column keeps its old name.
                    if (name != null && name.length() > 0) {
                        table.setColumnName(name, pressedColumnIndex);
                    }

                }
            }
        }
    }

    private final class EditColumnAction
        extends ClassificationSettingsDialog.ColumnAction
    {
        private static final long serialVersionUID = 1L;

        private EditColumnAction()
        {
            dialog.super("EditColumnAction");
        }

        @Override
        public void performAction(final ActionEvent e)
        {
            if (isEnoughModules()) {
                editColumn();
            }
        }
    }

    /**
     * Lets a caller edit straight from a mouse event without the menu; it skips the enable checks
     * that showPopup applies.
     */
    protected void editColumn(MouseEvent e)
    {
        pressedColumnIndex = table.columnAtPoint(e.getPoint());
        editColumn();
    }

    /**
     * Opens the chooser prefilled for the column at pressedColumnIndex and, on OK, asks the table
     * to swap in the newly built column.
     */
    private void editColumn()
    {
        final ClassificationColumn column =
            classification.getClassificationColumns().get(pressedColumnIndex);

        final String title =
            ClassificationPlugin.getInstance()
                .getString("ClassificationPropertyChooserDialog.EDIT_COLUMN_TITLE");
        final ClassificationPropertyChooserDialog dialog =
            new ClassificationPropertyChooserDialog(title, classification, column);
        // setClasses must run before the dialog is shown, because it fills the panels and copies
        // the column's current name into the name field.
        dialog.setClasses();
        Ui.centerInContainer(dialog, SwingUtilities.getWindowAncestor(table));

        // The dialog is built as modal, so this call returns only after it closes and getButton()
        // is then final.
        dialog.setVisible(true);

        if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
            ClassificationColumn newColumn = dialog.getSelectedClassificationColumn();
            // A non-null result from replaceColumn is reported in the "Already_exist" warning,
            // shortened to at most 25 characters; null means no warning.
            String name = table.replaceColumn(column, newColumn);

            if (name != null) {
                name = Utils.shortenStringToMaxLength(name, 25);
                Object[] value = { name };
                String message =
                    ClassificationPlugin.getInstance()
                        .getString("ClassificationPopupMenu.Already_exist", value);
                Window windowAncestor = SwingUtilities.getWindowAncestor(table);
                JOptionPane.showMessageDialog(windowAncestor,
                                              message,
                                              "",
                                              JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
