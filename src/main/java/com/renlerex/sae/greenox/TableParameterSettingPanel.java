/*
 * Builds a Swing editor for a table-valued parameter: a title label, a toolbar of row actions plus
 * optional data-source actions, and a scrollable table bound directly to the parameter's own table
 * model. Cell edits, typed keys, row inserts, removals and moves all end in notifyParameterChange.
 * While a data source solution is linked, the table is made non-editable and the title shows the
 * solution. Row action enablement depends on table editability, enablement and selection, and is
 * refreshed after each row action, on selection changes and in setEnabled. External data plugin
 * events for this parameter's requirement map set the parameter's solution and mark the outermost
 * constraint model as modified.
 */
package com.renlerex.sae.greenox;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.ExcelAdapter;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateChangedEvent;
import com.renlerex.saf.plugins.externaldataplugin.actions.RemoveDataSourceAction;
import com.renlerex.saf.plugins.externaldataplugin.actions.RunDataSourceWizardAction;
import com.renlerex.saf.plugins.externaldataplugin.actions.UpdateDataSourceAction;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The TableParameterSettingPanel is a GUI for user to edit TableParameters.
 *
 */
public class TableParameterSettingPanel
    extends ConstraintParameterSettingPanel<TableParameter>
    implements PlugInStateChangedListener
{
    /**
     * Shows Object[] cell values as list text, e.g. an array {1, 2} as "[1, 2]"; every other
     * value, including primitive arrays, which are not instances of Object[], goes to the default
     * rendering unchanged. One shared instance is registered for the Object[] column class.
     */
    private static final class ArrayTableCellRenderer
        extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        
        private static final ArrayTableCellRenderer INSTANCE = new ArrayTableCellRenderer();
        
        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            Object arrayValue = value;
            if (arrayValue instanceof Object[]) {
                arrayValue = Arrays.asList((Object[]) arrayValue).toString();
            }
            return super.getTableCellRendererComponent(table, arrayValue, isSelected, hasFocus, row, column);
        }
    }
    
    /**
     * Enabled whenever the table is editable and enabled, with no selection needed, because addRow
     * appends a row when nothing is selected.
     */
    private final class InsertRowAction
        extends RowAction
    {
        private static final long serialVersionUID = 1L;

        private InsertRowAction()
        {
            super("INSERT_ROW.NAME", //$NON-NLS-1$
                "INSERT_ROW.DESCRIPTION", //$NON-NLS-1$
                "INSERT_ROW.SMALL_ICON", //$NON-NLS-1$
                SaeRes.getRes(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            addRow();
            // Runs after the insert because the new row count and selection change what remove and
            // move may do.
            refreshRowActionEnabledState();
        }
        
        @Override
        protected final void refreshEnabledState()
        {
            setEnabled(table.editable && table.isEnabled());
        }
    }
    
    /**
     * Needs at least one row: removeRow removes the selected rows, or the last row when none is
     * selected.
     */
    private final class RemoveRowAction
        extends RowAction
    {
        private static final long serialVersionUID = 1L;

        private RemoveRowAction()
        {
            super("REMOVE_ROW.NAME", //$NON-NLS-1$
                "REMOVE_ROW.DESCRIPTION", //$NON-NLS-1$
                "REMOVE_ROW.SMALL_ICON", //$NON-NLS-1$
                SaeRes.getRes(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            removeRow();
            refreshRowActionEnabledState();
        }
        
        @Override
        protected final void refreshEnabledState()
        {
            setEnabled(table.editable && table.isEnabled() && table.getRowCount() > 0);
        }
    }
    
    /**
     * Enabled only when the first selected row is not row 0, matching the guard in moveRows for a
     * negative amount; getSelectedRows lists rows in ascending order.
     */
    private final class MoveRowUpAction
        extends RowAction
    {
        private static final long serialVersionUID = 1L;

        private MoveRowUpAction()
        {
            super("MOVE_ROW_UP.NAME", //$NON-NLS-1$
                "MOVE_ROW_UP.DESCRIPTION", //$NON-NLS-1$
                "MOVE_ROW_UP.SMALL_ICON", //$NON-NLS-1$
                SaeRes.getRes(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            moveRows(-1);
            refreshRowActionEnabledState();
        }
        
        @Override
        protected final void refreshEnabledState()
        {
            int[] rows = table.getSelectedRows();
            if (table.editable && table.isEnabled() && rows.length > 0) {
                setEnabled(rows[0] > 0);
            } else {
                setEnabled(false);
            }
        }
    }
    
    /**
     * Enabled only when the last selected row is above the final row; with 5 rows and rows 2 and 4
     * selected, 4 < 4 fails and the action is disabled.
     */
    private final class MoveRowDownAction
        extends RowAction
    {
        private static final long serialVersionUID = 1L;

        private MoveRowDownAction()
        {
            super("MOVE_ROW_DOWN.NAME", //$NON-NLS-1$
                "MOVE_ROW_DOWN.DESCRIPTION", //$NON-NLS-1$
                "MOVE_ROW_DOWN.SMALL_ICON", //$NON-NLS-1$
                SaeRes.getRes(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            moveRows(1);
            refreshRowActionEnabledState();
        }
        
        @Override
        protected final void refreshEnabledState()
        {
            int[] rows = table.getSelectedRows();
            if (table.editable && table.isEnabled() && rows.length > 0) {
                int lastSelectedRow = rows[rows.length - 1];
                setEnabled(lastSelectedRow >= 0 && lastSelectedRow < table.getRowCount() - 1);
            } else {
                setEnabled(false);
            }
        }
    }

    /**
     * The parameter's own model, not a copy made here: the table edits it in place, so cell edits
     * change the parameter's value without going through updateValue.
     */
    private DefaultTableModel model = null;
    /**
     * Indexed by model column index; the header's tooltip lookup converts view columns to model
     * columns before indexing.
     */
    private String[] columnToolTips = null;
    private final JButton insertRowButton;
    private final JButton removeRowButton;
    private final JButton moveUpRowButton;
    private final JButton moveDownRowButton;

    /**
     * GUI components.
     */
    private final TableParameterTable table;

    /**
     * The solution the panel started with or was reset to; cancel restores it, and setEnabled uses
     * it, not the current solution, to enable the update and remove actions.
     */
    private DataSourceSolution originalSolution;
    private final DefaultViewToolBar toolBar;

    /**
     * Created only in setDataSourceButtons when the parameter has a requirement map and null
     * otherwise, so every use checks for null.
     */
    private RunDataSourceWizardAction runDataSourceWizardAction;
    private UpdateDataSourceAction updateDataSourceAction;
    private RemoveDataSourceAction removeDataSourceAction;
    private final JLabel title;
    private final JPanel dataPanel = new JPanel();
    
    private static final ImageIcon excelDocumentIcon = Icons.getIcon("/icons/file/excel_16x16.png"); //$NON-NLS-1$
    
    private static final ImageIcon unlinkExcelIcon =
        Icons.getIcon("/icons/file/unlink_excel_16x16.png"); //$NON-NLS-1$
    /**
     * Field initializers run after the superclass constructor returns but before the constructor
     * body, so these actions exist when the toolbar is built and when the model and selection
     * listeners first fire.
     */
    private final InsertRowAction insertRowAction = new InsertRowAction();
    private final RemoveRowAction removeRowAction = new RemoveRowAction();
    private final MoveRowDownAction moveRowDownAction = new MoveRowDownAction();
    private final MoveRowUpAction moveRowUpAction = new MoveRowUpAction();

    /**
     * Creates a TableParameterSettingPanel for the given parameter.
     */
    public TableParameterSettingPanel(TableParameter parameter)
    {
        super(parameter);
        // The name is shown instead by the title label created below and placed in dataPanel.
        setShowNameComponent(false);
        columnToolTips = parameter.getColumnToolTips();
        this.model = parameter.getTableModel();
        // Any model change (cell edit, insert, remove, move) sends a parameter change notice.
        model.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                notifyParameterChange();
            }
        });
        table = new TableParameterTable(this.model);
        // Only the move actions depend on the selection; insert and remove depend on editability
        // and row count and are refreshed elsewhere.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                moveRowUpAction.refreshEnabledState();
                moveRowDownAction.refreshEnabledState();
            }
        });

        toolBar = new DefaultViewToolBar("TableToolBar"); //$NON-NLS-1$
        insertRowButton = toolBar.add(insertRowAction);
        removeRowButton = toolBar.add(removeRowAction);
        moveUpRowButton = toolBar.add(moveRowUpAction);
        moveDownRowButton = toolBar.add(moveRowDownAction);
        
        DataSourceRequirementSolutionMap reqMap = parameter.getDataSourceRequirementSolutionMap();
        // Data source buttons, when present, go after the four row buttons, behind a separator.
        setDataSourceButtons(reqMap);

        JScrollPane scrollPane = Ui.createScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(100, 100));
        
        dataPanel.setLayout(new GridBagLayout());
        title = (JLabel)createNameComponent();
        // Row 0 holds the title at the left and the toolbar at the right; row 1 spans both columns
        // with weight 1.0 so the scroll pane takes the remaining space.
        dataPanel.add(title, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        dataPanel.add(toolBar, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        dataPanel.add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Sends a notice for each key typed on the table, not only when the model reports a
        // change.
        table.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                tableParameterField_keyTyped(e);
            }
        });
        DataSourceSolution solution = parameter.getDataSourceSolution();
        // Order matters: the title and editability are set first, originalSolution is then
        // recorded because setEnabled reads it, and a table with a linked solution starts
        // disabled.
        setDataSourceSolution(solution);
        originalSolution = solution;
        setEnabled(solution == null);
    }
    
    /**
     * With a map, the three data source actions are created and registered only on the first call,
     * so a later call with another map keeps the first actions. With null, their buttons are
     * removed from the toolbar and the fields cleared; removal matches buttons only, so the
     * separator stays.
     */
    void setDataSourceButtons(DataSourceRequirementSolutionMap reqMap)
    {
        if (reqMap != null) {
            if (runDataSourceWizardAction == null) {
                ExternalDataPlugin extPlugin = ExternalDataPlugin.getInstance();
                runDataSourceWizardAction = new RunDataSourceWizardAction(extPlugin, reqMap);
                runDataSourceWizardAction.setDefaultPath(
                        ApplicationPaths.getPath("parameters_import_directory", null)); //$NON-NLS-1$
                updateDataSourceAction = new UpdateDataSourceAction(extPlugin, reqMap);
                removeDataSourceAction = new RemoveDataSourceAction(extPlugin, reqMap);

                // "SmallIcon" is the value of Action.SMALL_ICON, so this replaces the remove
                // action's toolbar icon.
                removeDataSourceAction.putValue("SmallIcon", unlinkExcelIcon);

                // Registers this panel so plugInChanged receives the map's events, alongside the
                // three actions.
                reqMap.addPluginListener(this);
                reqMap.addPluginListener(runDataSourceWizardAction);
                reqMap.addPluginListener(updateDataSourceAction);
                reqMap.addPluginListener(removeDataSourceAction);
                toolBar.addSeparator();
                toolBar.add(runDataSourceWizardAction);
                toolBar.add(updateDataSourceAction);
                toolBar.add(removeDataSourceAction);
            }
        } else {
            removeButtonWithAction(toolBar,
                    runDataSourceWizardAction, updateDataSourceAction, removeDataSourceAction);
            runDataSourceWizardAction = null;
            updateDataSourceAction = null;
            removeDataSourceAction = null;
        }
    }
    
    /**
     * Matches toolbar buttons by identity of their Action; null actions are skipped, so this can
     * run before the actions exist. The component array is read once before any removal.
     */
    private void removeButtonWithAction(JToolBar tb, Action... actions)
    {
        Component[] components = tb.getComponents();
        for (Action action : actions) {
            if (action != null) {
                for (int i = 0; i < components.length; ++i) {
                    if (components[i] instanceof JButton) {
                        JButton button = (JButton) components[i];
                        if (button.getAction() == action) {
                            tb.remove(button);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Common base of the four row actions; refreshEnabledState recomputes enablement from the
     * table state. The module value passed to the superclass is fixed at 1, the same value each
     * subclass passes.
     */
    private abstract class RowAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private RowAction(String name,
                String description,
                String icon,
                ResourceBundle res,
                int modules)
        {
            super(name, description, icon, res, 1);
        }
        
        protected abstract void refreshEnabledState();
    }

    /**
     * When key is typed fire parameters value changed event.
     */
    private void tableParameterField_keyTyped(KeyEvent e)
    {
        notifyParameterChange();
    }

    /**
     * Move selected rows down or up.
     */
    private void moveRows(int amount)
    {
        // Clears the selection and drops any open cell editor without saving it, moves each
        // selected row by amount, and re-selects it at its new index. Nothing moves unless the
        // whole selection fits: for down, the last row plus amount must be below the row count;
        // for up, the first row must be above 0.
        int[] rows = getTable().getSelectedRows();
        if ((rows.length > 0) && (amount != 0)) {
            table.clearSelection();
            table.removeEditor();
            if ((amount > 0) && (rows[rows.length - 1] + amount < model.getRowCount())) {
                // Moving down goes from the last selected row backwards so a row never lands on a
                // selected row not yet moved; rows 2 and 3 down by 1 become 3 then 2 moved to 4
                // and 3.
                for (int i = rows.length - 1; i >= 0; --i) {
                    int rowIndex = rows[i];
                    int newRowIndex = rowIndex + amount;
                    model.moveRow(rowIndex, rowIndex, newRowIndex);
                    table.getSelectionModel().addSelectionInterval(newRowIndex, newRowIndex);
                }
                // Sent once after all moves, in addition to the notices from the model listener
                // for each moveRow.
                notifyParameterChange();
            } else if ((amount < 0) && (rows[0] > 0)) {
                // Moving up goes in ascending order for the same reason; rows 2 and 3 up by 1 move
                // to 1 and then 2.
                for (int rowIndex : rows) {
                    int newRowIndex = rowIndex + amount;
                    model.moveRow(rowIndex, rowIndex, newRowIndex);
                    table.getSelectionModel().addSelectionInterval(newRowIndex, newRowIndex);
                }
                notifyParameterChange();
            }
        }
    }

    public Component[] getComponents()
    {
        // A one-element array holding the value component, which is dataPanel.
        return new Component[] {getValueComponent()};
    }

    @Override
    public int getLayoutFillPolicy()
    {
        // BOTH lets the surrounding layout stretch the table panel in both directions.
        return GridBagConstraints.BOTH;
    }
    
    /**
     * Rows whose length differs from the column count, or null rows, are ignored without a notice.
     * getSelectedRow gives the lowest selected index; the new row is inserted at that index,
     * pushing the selected row down, or appended when nothing is selected.
     */
    public void addRow(Vector<Object> newRow)
    {
        if ((newRow != null) && (newRow.size() == model.getColumnCount())) {
            int selectedRow = getTable().getSelectedRow();
            if (selectedRow != -1) {
                model.insertRow(selectedRow, newRow);
            } else {
                model.addRow(newRow);
            }
            notifyParameterChange();
        }
    }

    /**
     * Creates a row of data for the table model, copying the values of the selected row if there is one.
     * Otherwise default values are zero for numerical columns and null for the others. 
     */
    public void addRow()
    {
        // With a row selected, values of type Number, String, Class or MaterialInfo are copied
        // from it and any other value becomes null. Without a selection, Double, PercentFormat and
        // UnitFormat subclass columns get 0.0, Integer columns 0 and others null; e.g. columns
        // (String, Double) give [null, 0.0].
        Vector<Object> newRow = new Vector<Object>(model.getColumnCount());
        int selectedRow = getTable().getSelectedRow();
        for (int column = 0; column < model.getColumnCount(); column++) {
            Class<?> columnClass = model.getColumnClass(column);
            Object value = null;
            if (selectedRow != -1) {
                Object selectedValue = model.getValueAt(selectedRow, column);
                if ((selectedValue instanceof Number)
                    || (selectedValue instanceof String)
                    || (selectedValue instanceof Class)
                    || (selectedValue instanceof MaterialInfo)) {
                    value = selectedValue;
                }
            } else if ((columnClass == Double.class) || columnClass == PercentFormat.class || 
                    UnitFormat.class.isAssignableFrom(columnClass)) {
                value = new Double(0.0);
            } else if ((columnClass == Integer.class)) {
                value = new Integer(0);
            }
            newRow.add(value);
        }
        addRow(newRow);
    }

    /**
     * Any open editor is dropped first. Selected rows are removed from the highest index down so
     * earlier removals don't shift the rest; selected rows 1 and 3 remove 3, then 1. With no
     * selection the last row goes; with no rows nothing is removed, but a notice is still sent.
     */
    public void removeRow()
    {
        int rows = model.getRowCount();
        if (rows > 0) {
            getTable().removeEditor();
            int[] selectedRows = getTable().getSelectedRows();
            if (selectedRows.length > 0) {
                for (int i = selectedRows.length - 1; i >= 0; --i) {
                    model.removeRow(selectedRows[i]);
                }
            } else {
                model.removeRow(rows - 1);
            }
        }
        notifyParameterChange();
    }

    public final JTable getTable()
    {
        return table;
    }
    
    /**
     * Only hides or shows the buttons; the actions and their enablement are unchanged.
     */
    public void setAddRemoveRowsEnabled(boolean enabled)
    {
        insertRowButton.setVisible(enabled);
        removeRowButton.setVisible(enabled);
    }
    
    public void setReorderRowsEnabled(boolean enabled)
    {
        moveDownRowButton.setVisible(enabled);
        moveUpRowButton.setVisible(enabled);
    }

    /**
     * Makes the given solution the one cancel restores, then applies it to the panel.
     */
    void setOriginalDataSourceSolution(DataSourceSolution dataSourceSolution)
    {
        originalSolution = dataSourceSolution;
        setDataSourceSolution(dataSourceSolution);
    }

    /**
     * Set data source solution to this panel. Sets this component editable unless is given solution is not null.
     * Removes data source solution if the given solution is null.
     * @param solution 
     *            Data source solution
     */
    void setDataSourceSolution(DataSourceSolution solution)
    {
        // With a solution, stores it under its requirement, locks the table and refreshes the row
        // actions, which all turn off because the table is not editable. With null, clears the map
        // entry for the parameter's requirement and unlocks the table; row actions are not
        // refreshed in this branch, and the constructor and cancel follow with setEnabled, which
        // refreshes them.
        DataSourceRequirementSolutionMap reqMap = parameter.getDataSourceRequirementSolutionMap();
        if (solution != null) {
            if (reqMap != null) {
                reqMap.put(solution.getDataSourceRequirement(), solution);
            }
            table.setEditable(false);
            insertRowAction.refreshEnabledState();
            removeRowAction.refreshEnabledState();
            moveRowDownAction.refreshEnabledState();
            moveRowUpAction.refreshEnabledState();
            // Shows the parameter name followed by the solution's text in parentheses, e.g. "name
            // (solution)".
            title.setText(parameter.getName() + " (" + solution + ')'); //$NON-NLS-1$
            title.setIcon(excelDocumentIcon);
        } else {
            DataSourceRequirement req = parameter.getDataSourceRequirement();
            if (reqMap != null) {
                if (req != null) {
                    reqMap.put(req, null);
                }
            }
            table.setEditable(true);
            title.setText(parameter.getName());
            title.setIcon(null);
        }
        // Here update and remove follow the given solution, whereas setEnabled bases them on
        // originalSolution.
        if (updateDataSourceAction != null) {
            updateDataSourceAction.setEnabled(solution != null);
        }
        if (removeDataSourceAction != null) {
            removeDataSourceAction.setEnabled(solution != null);
        }
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        // Cascades enablement to the title, the table (and its renderers), the data source actions
        // and the row actions.
        super.setEnabled(enabled);
        title.setEnabled(enabled);
        table.setEnabled(enabled);
        if (runDataSourceWizardAction != null) {
            runDataSourceWizardAction.setEnabled(enabled);
        }
        boolean isSolution = (originalSolution != null);
        if (updateDataSourceAction != null) {
            updateDataSourceAction.setEnabled(enabled && isSolution);
        }
        if (removeDataSourceAction != null) {
            removeDataSourceAction.setEnabled(enabled && isSolution);
        }
        refreshRowActionEnabledState();
    }
    
    private void refreshRowActionEnabledState()
    {
        insertRowAction.refreshEnabledState();
        removeRowAction.refreshEnabledState();
        moveRowDownAction.refreshEnabledState();
        moveRowUpAction.refreshEnabledState();
    }
    
    @Override
    public void cancel()
    {
        super.cancel();
        // Restores the starting solution before enabling, so the table's editability is back to
        // what it was; updateUI then repaints with the restored state, and the parameter's cloned
        // value becomes the new original value.
        setDataSourceSolution(originalSolution);
        setEnabled(true);
        table.updateUI();
        setOriginalValue(getParameter().cloneValue());
    }

    @Override
    protected Component createValueComponent()
    {
        return dataPanel;
    }
    
    /**
     * Empty because the table edits the parameter's model directly, leaving nothing to copy into
     * the component.
     */
    @Override
    protected void updateValue(Object value)
    {
    }

    /**
     * Table whose editable flag gates every cell edit and whose renderers grey out with the
     * table's enabled state. An ExcelAdapter is attached with its first flag true unless the
     * session is a viewer.
     */
    private class TableParameterTable
        extends SafTable
    {
        private static final long serialVersionUID = 1L;
        
        private boolean editable = true;

        TableParameterTable(TableModel model)
        {
            super(model);
            TableCellRenderer renderer = new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus, int row, int column)
                {
                    // With a single column the focus border would only repeat the selection
                    // highlight, so it is suppressed.
                    boolean myHasFocus = hasFocus;
                    if (myHasFocus && table.getColumnCount() == 1) {
                        // No cell focus is drawn when the table has only one column.
                        myHasFocus = false;
                    }
                    // Set on each call so the shared renderer follows the current enabled state of
                    // the table.
                    setEnabled(table.isEnabled());
                    return super.getTableCellRendererComponent(
                            table, value, isSelected, myHasFocus, row, column);
                }
            };
            setDefaultRenderer(Object.class, renderer);
            setDefaultRenderer(Object[].class, ArrayTableCellRenderer.INSTANCE);
            // Preferred viewport: 100 pixels per column wide and 80 pixels high; 3 columns give
            // 300 x 80.
            setPreferredScrollableViewportSize(new Dimension(model.getColumnCount() * 100, 80));
            new ExcelAdapter(this, !Session.isViewer(), false);

        }

        @Override
        protected JTableHeader createDefaultTableHeader() {
            // Maps the view column under the mouse to its model index, so tooltips follow columns
            // after reordering. Without a tooltip array, outside any column, or past the array's
            // end, no tooltip is shown.
            JTableHeader header = new JTableHeader(columnModel) {
                private static final long serialVersionUID = 1L;

                @Override
                public String getToolTipText(MouseEvent e) {
                    String tip = null;
                    if (columnToolTips != null) {
                        Point p = e.getPoint();
                        int index = columnModel.getColumnIndexAtX(p.x);
                        if (index >= 0 && index < columnModel.getColumnCount()) {
                            int realIndex = columnModel.getColumn(index).getModelIndex();
                            if (realIndex < columnToolTips.length) {
                                tip = columnToolTips[realIndex];
                            }
                        }
                    }
                    return tip;
                }
            };
            return header;
        }
        
        @Override
        public boolean editCellAt(int row, int column, EventObject e)
        {
            // When not editable, every edit request is refused, whether it comes from a mouse, a
            // key or code.
            return (editable ? super.editCellAt(row, column, e) : false);
        }
        
        @Override
        public void setEditable(boolean editable)
        {
            this.editable = editable;
        }
        
        @Override
        public boolean isEditable()
        {
            return editable;
        }
        
        @Override
        public void setEnabled(boolean enabled)
        {
            // Also greys the header's default renderer and each renderer registered by column
            // class.
            super.setEnabled(enabled);
            if (getTableHeader() != null) {
                ((Component) getTableHeader().getDefaultRenderer()).setEnabled(enabled);
            }
            setRenderersEnabled(enabled);
        }
        
        private void setRenderersEnabled(boolean enabled)
        {
            // defaultRenderersByColumnClass is JTable's map of renderers by class; only entries
            // that are Components are changed, including the two registered in the constructor.
            Collection<?> renderers = defaultRenderersByColumnClass.values();
            Iterator<?> iter = renderers.iterator();
            while (iter.hasNext()) {
                Object renderer = iter.next();
                if (renderer instanceof Component) {
                    ((Component) renderer).setEnabled(enabled);
                }
            }
        }
    }

    
    @Override
    public void plugInChanged(PluginStateChangedEvent changeEvent)
    {
        // Reacts only to external data events whose requirement map is the same object as this
        // parameter's map; all other events are ignored.
        if (changeEvent instanceof ExternalDataPluginStateChangedEvent) {
            DataSourceRequirementSolutionMap reqMap = parameter.getDataSourceRequirementSolutionMap();
            ExternalDataPluginStateChangedEvent event = (ExternalDataPluginStateChangedEvent) changeEvent;
            if (event.getRequirementSolutionMap() == reqMap)
            {
                Constraint c = (Constraint) getParameter().getRule();

                ConstraintModel constraintModel = (ConstraintModel)c.getModel();
                // Walks up nested constraint models to the outermost one; if A's model is B and
                // B's model is not a ConstraintModel, the loop stops at B.
                while(constraintModel != null && constraintModel.getModel() instanceof ConstraintModel)
                    constraintModel = (ConstraintModel)constraintModel.getModel();

                DataSourceSolution solution = reqMap.getSelectedDataSourceSolution();
                // When no constraint model is found, the event changes nothing. Otherwise
                // parameters are marked modified before the event type is handled.
                if(constraintModel != null) {
                    constraintModel.setParametersModified(true);
                    switch (event.getEventType()) {
                        case DATA_SOURCE_SOLUTION_CREATED:
                            // Created and updated events are handled alike: the map's selected
                            // solution is set on the parameter and converted into its values by
                            // the constraint; a null selection leaves the parameter unchanged.
                            if (solution != null) {
                                parameter.setDataSourceSolution(solution);
                                c.convertDataSourceSolution(solution, parameter);
                                notifyParameterChange();
                            }
                            break;
                        case DATA_SOURCE_SOLUTION_UPDATED:
                            if (solution != null) {
                                parameter.setDataSourceSolution(solution);
                                c.convertDataSourceSolution(solution, parameter);
                                notifyParameterChange();
                            }
                            break;
                        case DATA_SOURCE_SOLUTION_REMOVED:
                            // A removed link clears the parameter's solution and re-enables the
                            // panel for manual editing.
                            parameter.setDataSourceSolution(null);
                            setEnabled(true);
                            notifyParameterChange();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

}
