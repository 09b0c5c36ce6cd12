package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.javascript.JavaScriptUtils;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoRow;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The popup menu for the ITO table.
 */
final class ItoPopupMenu extends SafPopupMenu
{
    private static final long serialVersionUID = 1L;

    /**
     * The table this popup menu belongs to.
     */
    private final ItoTable table;

    /**
     * The action for moving a column left.
     */
    private final MoveColumnLeftAction moveColumnLeftAction = new MoveColumnLeftAction();

    /**
     * The action for moving a column right.
     */
    private final MoveColumnRightAction moveColumnRightAction = new MoveColumnRightAction();

    /**
     * The action for renaming a column.
     */
    private final RenameColumnAction renameColumnAction = new RenameColumnAction();

    /**
     * The action for removing a column.
     */
    private final RemoveColumnAction removeColumnAction = new RemoveColumnAction();

    /**
     * The action for creating a new column.
     */
    private final NewColumnAction newColumnAction = new NewColumnAction();

    /**
     * The action for editing a column.
     */
    private final EditColumnAction editColumnAction = new EditColumnAction();

    /**
     * The action for setting ascending sort order.
     */
    private final SetAscendingAction setAscendingAction = new SetAscendingAction();

    /**
     * The action for setting descending sort order.
     */
    private final SetDescendingAction setDescendingAction = new SetDescendingAction();

    /**
     * The action for copying a cell to the clipboard.
     */
    private final CopyAction copyAction = new CopyAction();

    /**
     * The action for copying a cell including formatting to the clipboard.
     */
    private final CopyWithFormatAction copyWithFormatAction = new CopyWithFormatAction();

    /**
     * The action for visualizing an equal selection.
     */
    private final VisualizeEqualAction visualizeEqualAction = new VisualizeEqualAction();

    /**
     * The action for visualizing the selected rows.
     */
    private final VisualizeSelectedAction visualizeSelectedAction = new VisualizeSelectedAction();

    /**
     * The action for zooming to the selection.
     */
    private final ZoomAction zoomAction = new ZoomAction();

    /**
     * Constructor which creates the popup menu.
     * 
     * @param table
     *            The table this popup menu belongs to.
     */
    ItoPopupMenu(ItoTable table)
    {
        this.table = table;

        // Viewer sessions get only the visualize and zoom items. The editing, model file and copy
        // items are never added, although showPopup still sets their enabled state.
        if (!Session.isViewer()) {
            add(newColumnAction);
            add(editColumnAction);
            add(renameColumnAction);
            add(removeColumnAction);
            addSeparator();
            add(moveColumnLeftAction);
            add(moveColumnRightAction);
            add(setAscendingAction);
            add(setDescendingAction);
            addSeparator();

            // Model specific operations menu
            ItoPlugin plugin = ItoPlugin.getInstance();
            // Outside viewer sessions this requires a current model, because its name is read
            // without a null check.
            ItoSettings itoSettings = plugin.getCurrentModel();

            // The submenu title is set once here and does not follow later changes to the model
            // name.
            JMenu fileOptionsMenu = new JMenu(itoSettings.getName());
            fileOptionsMenu.setText(itoSettings.getName());

            ItoView itoView = plugin.getView();

            fileOptionsMenu.add(itoView.getEditAction());
            fileOptionsMenu.add(plugin.getSaveAction());
            fileOptionsMenu.add(plugin.getSaveAsAction());
            fileOptionsMenu.add(plugin.getCloseAction());
            fileOptionsMenu.add(itoView.getReportTableAction());
            add(fileOptionsMenu);

            addSeparator();
            add(copyAction);
            add(copyWithFormatAction);
            addSeparator();
        }

        add(visualizeEqualAction);
        add(visualizeSelectedAction);
        add(zoomAction);
    }

    /**
     * The column which was pressed.
     */
    private int pressedColumnIndex = 0;

    /**
     * Displays the popup menu at the place of the mouse event.
     * 
     * @param e
     *            The mouse event to anchor the popup menu to.
     */
    public void showPopup(MouseEvent e)
    {
        // columnAtPoint returns -1 when the point is over no column. The index is kept for
        // whichever column action is chosen from this popup later.
        pressedColumnIndex = table.columnAtPoint(e.getPoint());
        int columns = table.getColumnCount();
        int rows = table.getRowCount();
        ItoColumn column = (table.getSettings()).getColumn(pressedColumnIndex);
        // A scripted column counts as accessible only while JavaScript editing is enabled. When
        // getColumn gives no column, the column is treated as accessible.
        boolean accessible = column == null || !column.isScripted() || JavaScriptUtils.isJavaScriptEditingEnabled();

        newColumnAction.setEnabled(accessible);
        renameColumnAction.setEnabled(columns > 0 && accessible);
        editColumnAction.setEnabled(columns > 0 && accessible);
        // Removal depends only on the table having columns, not on script access.
        removeColumnAction.setEnabled(columns > 0);
        moveColumnLeftAction.setEnabled(pressedColumnIndex > 0);
        // For example, with 5 columns, right-moves are enabled for indices 0 to 3.
        moveColumnRightAction.setEnabled(pressedColumnIndex < columns - 1);
        // With rows and a column present, exactly one of ascending and descending is enabled, so
        // the item always flips the current order. Both are disabled when there are no rows or no
        // column.
        setAscendingAction.setEnabled(rows > 0 && column != null && !column.isAscending());
        setDescendingAction.setEnabled(rows > 0 && column != null && column.isAscending());
        // getSelectedRow returns -1 when nothing is selected, so these actions need at least one
        // selected row.
        copyAction.setEnabled(table.getSelectedRow() >= 0);
        copyWithFormatAction.setEnabled(table.getSelectedRow() >= 0);
        zoomAction.setEnabled(table.getSelectedRow() >= 0);

        visualizeEqualAction.setEnabled(table.getSelectedRow() >= 0);
        visualizeSelectedAction.setEnabled(table.getSelectedRow() >= 0);

        show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Abstract base class for column actions.
     */
    private abstract class ColumnAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         * 
         * @param key
         *            the action's key
         */
        ColumnAction(String key)
        {
            super(key, ItoPlugin.getInstance().getResources(), 1);
        }

        /**
         * Constructor.
         * 
         * @param key
         *            The action's key.
         * @param bit
         *            The value passed on to the base action.
         */
        ColumnAction(String key, int bit)
        {
            super(key, ItoPlugin.getInstance().getResources(), bit);
        }

        /**
         * Notifies the plugin that the current model has been changed.
         */
        protected void setModelModified()
        {
            ItoPlugin.getInstance().setModelModified(false);
        }
    }

    /**
     * Action for zooming to the selection.
     */
    private final class ZoomAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected ZoomAction()
        {
            super("ZoomAction", 0);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Each action does nothing unless isEnoughModules returns true.
            if (isEnoughModules()) {
                table.zoom();
            }
        }
    }

    /**
     * Action for visualizing all instances having the same value.
     */
    private final class VisualizeEqualAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected VisualizeEqualAction()
        {
            super("VisualizeEqualAction", 0);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                table.visualizeEqualAction();
            }
        }
    }

    /**
     * Action for visualizing the selected rows.
     */
    private final class VisualizeSelectedAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected VisualizeSelectedAction()
        {
            super("VisualizeSelectedAction", 0);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                table.visualizeSelectedAction();
            }
        }
    }

    /**
     * Action for moving columns to the left.
     */
    private final class MoveColumnLeftAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected MoveColumnLeftAction()
        {
            super("MoveColumnLeftAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                // This acts on the column index captured when the popup was shown, not on the
                // current mouse position.
                table.getSettings().moveColumnLeft(pressedColumnIndex);
                // The model is flagged only after the settings have been changed.
                setModelModified();
            }
        }
    }

    /**
     * Action for moving columns to the right.
     */
    private final class MoveColumnRightAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected MoveColumnRightAction()
        {
            super("MoveColumnRightAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                table.getSettings().moveColumnRight(pressedColumnIndex);
                setModelModified();
            }
        }
    }

    /**
     * Action for removing columns.
     */
    private final class RemoveColumnAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected RemoveColumnAction()
        {
            super("RemoveColumnAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                table.getSettings().removeColumn(pressedColumnIndex);
                setModelModified();
            }
        }
    }

    /**
     * Action for renaming columns.
     */
    private final class RenameColumnAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected RenameColumnAction()
        {
            super("RenameColumnAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                ItoColumn column = table.getSettings().getColumn(pressedColumnIndex);
                // When no column matches the captured index, no dialog is shown.
                if (column != null) {
                    String title = ItoPlugin.getInstance().getString("RenameColumnAction.InputDialog.TITLE");
                    String name = column.getName();
                    name =
                        (String) JOptionPane.showInputDialog(table.getTableHeader(), "",
                            title, JOptionPane.QUESTION_MESSAGE, null, null, name);
                    // Cancel returns null. Blank or whitespace-only input is ignored, and the
                    // stored name is trimmed, so "  Area " becomes "Area".
                    if (name != null && name.trim().length() > 0) {
                        table.getSettings().setColumnName(pressedColumnIndex, name.trim());
                        setModelModified();
                    }
                }
            }
        }
    }

    /**
     * Action for creating new columns.
     */
    private final class NewColumnAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected NewColumnAction()
        {
            super("NewColumnAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                table.newColumn();
            }
        }
    }

    /**
     * Action for editing columns.
     */
    private final class EditColumnAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected EditColumnAction()
        {
            super("EditColumnAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                table.editColumn(pressedColumnIndex);
            }
        }
    }

    /**
     * Action for setting ascending sort order.
     */
    private final class SetAscendingAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected SetAscendingAction()
        {
            super("SetAscendingAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                ItoSettings settings = table.getSettings();
                ItoColumn column = settings.getColumn(pressedColumnIndex);
                if (column != null) {
                    // The new order is stored and the model is flagged even when there are no rows
                    // to sort.
                    column.setAscending(true);
                    ItoRow rows[] = settings.getRows();
                    // Sorting runs only when at least one row exists.
                    if (rows != null && rows.length > 0) {
                        settings.sortRows();
                    }
                    setModelModified();
                }
            }
        }
    }

    /**
     * Action for setting descending sort order.
     */
    private final class SetDescendingAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected SetDescendingAction()
        {
            super("SetDescendingAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                ItoSettings settings = table.getSettings();
                ItoColumn column = settings.getColumn(pressedColumnIndex);
                if (column != null) {
                    // The new order is stored and the model is flagged even when there are no rows
                    // to sort.
                    column.setAscending(false);
                    ItoRow[] rows = settings.getRows();
                    if (rows != null && rows.length > 0) {
                        settings.sortRows();
                    }
                    setModelModified();
                }
            }
        }
    }

    /**
     * Action for copying cells to the clipboard without formatting.
     */
    private final class CopyAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected CopyAction()
        {
            super("CopyAction", 1);
            // The Ctrl+C accelerator is bound to key release, because the last argument is true.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Event.CTRL_MASK, true));
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                table.copyToClipboard();
            }
        }
    }

    /**
     * Action for copying cells to the clipboard with formatting.
     */
    private final class CopyWithFormatAction extends ColumnAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        protected CopyWithFormatAction()
        {
            super("CopyWithFormatAction", 1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules()) {
                table.copyToClipboardWithFormatting();
            }
        }
    }
}
