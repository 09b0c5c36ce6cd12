/*
 * Builds a form for editing an enumeration input task: a name, an HTML description, a property
 * name and a one-column table of the values the property may take. The constructor fills the
 * fields from the task and copies its option list into PropertyValueOptionsTableModel, so every
 * edit stays in the panel until commit writes it back. PropertyOptionsTable shows that model
 * through SafTable, which gets new rows from getDataRow, while the model's addRow, removeRow and
 * moveRows change the copied list and fire table events. commit refuses an empty property name and
 * otherwise sets all four task values; cancel has nothing to undo because the task is untouched
 * before commit.
 */
package com.renlerex.saf.plugins.checkingplugin.userinputtask.ui;

import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.ModifiableTableModel;
import com.renlerex.saf.core.ui.SAFDefaultTableCellRenderer;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.EnumerationInputTask;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * A panel to create and edit editable enumeration input tasks.
 */
public final class EnumerationInputTaskEditorPanel extends CommitablePanel
{
    private static final long serialVersionUID = 1L;
    private final HtmlEditorPanel descriptionPanel = new HtmlEditorPanel(HtmlEditorPanel.EditorType.Editor, true);
    private final JTextField nameField = new JTextField(50);
    private final JTextField propertyNameField = new JTextField(50);

    /**
     * Holds the panel's working copy of the option list; commit hands this list to the task.
     */
    private final PropertyValueOptionsTableModel propertyOptionsTableModel;
    private final PropertyOptionsTable propertyOptionsTable;

    /**
     * The task being edited; only commit writes to it.
     */
    private EnumerationInputTask task;

    /**
     * Constructor.
     *
     * @param inputTask The task object that will be modified by this panel.
     */
    public EnumerationInputTaskEditorPanel(EnumerationInputTask inputTask)
    {
        setLayout(new GridBagLayout());

        task = inputTask;

        // The model is created first because the table is built around it.
        propertyOptionsTableModel = new PropertyValueOptionsTableModel(task.getPropertyValueOptions());
        propertyOptionsTable = new PropertyOptionsTable(propertyOptionsTableModel);

        // One constraints object is reused for every component, and each change carries into later
        // add calls. For example, insets.right set to 0 for the name field and insets.top set to
        // 10 for the description label stay in force for every row below them.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);

        String name = Application.getResources().getString("PluginTaskEditorPanel.TaskName");
        String desc = Application.getResources().getString("PluginTaskEditorPanel.TaskDesc");

        // Name label and field.
        add(new JLabel(name), gbc);
        ++gbc.gridx;
        gbc.insets.right = 0;
        gbc.weightx = 1.0;
        add(nameField, gbc);

        // Description label and field.
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.weightx = 0.0;
        ++gbc.gridy;
        gbc.insets.top = 10;
        add(new JLabel(desc), gbc);
        ++gbc.gridy;
        // Only the description panel fills both ways; fill is reset to NONE afterwards so the
        // property name field keeps its preferred size.
        gbc.fill = GridBagConstraints.BOTH;
        add(descriptionPanel, gbc);

        // Property name label and field.
        ++gbc.gridy;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        add(new JLabel(CheckingPlugin.getInstance().getString(
            "EnumerationInputTaskEditorPanel.PropertyName")), gbc);
        ++gbc.gridx;
        add(propertyNameField, gbc);

        // Property value options table.
        gbc.gridwidth = 2;
        gbc.gridx = 0;
        ++gbc.gridy;
        // The table row is the only one with weighty 1.0, so it takes all extra vertical space
        // when the panel grows.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        add(propertyOptionsTable.createPanelWithToolBar(true, true, false, 8), gbc);

        descriptionPanel.setText(task.getDescription());
        nameField.setText(task.getName());
        propertyNameField.setText(task.getPropertyName());
    }

    @Override
    public void cancel()
    {
    }

    @Override
    public boolean commit()
    {
        String key = propertyNameField.getText();
        // With an empty property name nothing is written to the task at all, not even the name or
        // description, and false tells the caller the edit was not accepted.
        if (key == null || key.isEmpty())
        {
            return false;
        }
        task.setPropertyName(key);
        task.setName(nameField.getText());
        task.setDescription(descriptionPanel.getText());
        task.setPropertyValueOptions(propertyOptionsTableModel.options);
        return true;
    }

    /**
     * Table model over a plain list of strings with a single column; row i shows options.get(i).
     */
    private final class PropertyValueOptionsTableModel extends AbstractTableModel
        implements ModifiableTableModel
    {
        private static final long serialVersionUID = 1L;
        private ArrayList<String> options = new ArrayList<>();

        public PropertyValueOptionsTableModel(ArrayList<String> aOptions)
        {
            // Copies the task's entries into a fresh list, so adding, removing or moving rows does
            // not change the list passed in.
            options.addAll(aOptions);
        }

        @Override
        public int getColumnCount()
        {
            return 1;
        }

        @Override
        public int getRowCount()
        {
            return options.size();
        }

        @Override
        public String getColumnName(int column)
        {
            // Returns the same header for any column index, as there is only one column.
            return CheckingPlugin.getInstance().getString("EnumerationInputTask.Column.Options");
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // The column index is ignored because every row has exactly one value.
            return options.get(rowIndex);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // The cast requires the editor to deliver a String; any other type throws
            // ClassCastException.
            super.setValueAt(aValue, rowIndex, columnIndex);
            options.set(rowIndex, (String)aValue);
        }

        @Override
        public void addRow(int row, Vector<Object> data)
        {
            // Only the first element of the row is used; rows built by copyRow hold null there, so
            // a newly added option starts out null.
            options.add(row, (String)data.get(0));
            fireTableRowsInserted(row, row);
        }

        @Override
        public void removeRow(int row)
        {
            options.remove(row);
            fireTableRowsDeleted(row, row);
        }

        @Override
        public void moveRows(int[] rows, int amount)
        {
            // A zero shift or an empty selection leaves the list unchanged.
            if (amount == 0 || rows.length <= 0)
            {
                return;
            }

            ArrayList<String> rowData = options;
            // Moving down is done by swapping each selected row with the one amount below it,
            // walking from the last selected row so a row is swapped before its upper neighbour
            // lands on it. Rows must be in ascending order. Example: list a,b,c,d with rows {1,2}
            // and amount 1 passes the check (2+1 <= 3); swapping 2 with 3 gives a,b,d,c, then 1
            // with 2 gives a,d,b,c.
            if (amount > 0 && rows[rows.length - 1] + amount <= rowData.size() - 1)
            {
                for (int i = rows.length - 1; i >= 0; --i)
                {
                    int rowIndex = rows[i];
                    int newRowIndex = rowIndex + amount;
                    String row = rowData.get(rowIndex);
                    String newRow = rowData.get(newRowIndex);
                    rowData.set(rowIndex, newRow);
                    rowData.set(newRowIndex, row);
                }
                fireTableDataChanged();
            }
            else if (amount < 0 && rows[0] > 0)
            {
                // Moving up walks from the first selected row. Example: list a,b,c with rows {2}
                // and amount -1 swaps rows 2 and 1, giving a,c,b.
                for (int i = 0; i < rows.length; ++i)
                {
                    int rowIndex = rows[i];
                    int newRowIndex = rowIndex + amount;
                    String row = rowData.get(rowIndex);
                    String newRow = rowData.get(newRowIndex);
                    rowData.set(rowIndex, newRow);
                    rowData.set(newRowIndex, row);
                }
                fireTableDataChanged();
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }

        /**
         * Ignores rowIndex and always returns a one-cell row holding null, so added rows are blank
         * rather than copies of the selection.
         */
        public Vector<Object> copyRow(int rowIndex)
        {
            Vector<Object> row = new Vector<>();
            row.add(null);
            return row;
        }
    }

    private final class PropertyOptionsTable extends SafTable
    {
        private static final long serialVersionUID = 1L;

        public PropertyOptionsTable(PropertyValueOptionsTableModel tableModel)
        {
            super(tableModel);
            // Registered for String because getColumnClass reports String for the only column.
            setDefaultRenderer(String.class, new SAFDefaultTableCellRenderer());
        }

        @Override
        public Vector<Object> getDataRow()
        {
            // getSelectedRow returns -1 when nothing is selected; copyRow does not use the index,
            // so that case still yields a blank row.
            int rowIndex = getSelectedRow();
            PropertyValueOptionsTableModel model = (PropertyValueOptionsTableModel)getModel();
            return model.copyRow(rowIndex);
        }
    }
}
