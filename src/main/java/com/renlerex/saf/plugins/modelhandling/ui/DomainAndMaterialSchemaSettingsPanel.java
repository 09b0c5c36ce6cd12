/*
 * Shows the application and file-name to domain mappings as an editable table and hands the edited
 * list to the plugin when the settings are committed. The table model builds a new
 * SoftwareToDomainMapping from each mapping the plugin returns, so edits stay in the model until
 * commit() passes getMappings() to the plugin setter. The insert action, the delete action and the
 * Delete key each call stopEditing first, so a value being typed is written into its row before
 * any rows shift. A selection listener keeps the delete action enabled only while at least one row
 * is selected. The application column is edited through a combo-box panel of default software
 * names, and the domain column through a combo of all domains.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.SoftwareToDomainMapping;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * Implements a panel through which the user can define mappings from application names and
 * file names to building industry domains.
 */
@SuppressWarnings("serial")
public final class DomainAndMaterialSchemaSettingsPanel
        extends PluginSettingsPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * Field initializers run in textual order, and the two row actions below read this bundle in
     * their constructors, so it must stay declared above them.
     */
    private ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
    /**
     * Built lazily by getapplicationAndDomainTable; stopEditing reads this field directly and so
     * relies on initialize() having created the table already.
     */
    private SafTable applicationAndDomainTable = null;
    private DefaultViewToolBar toolbar = null;
    private final InsertRowAction insertRowAction = new InsertRowAction();
    private final DeleteRowAction deleteRowAction = new DeleteRowAction();

    public DomainAndMaterialSchemaSettingsPanel()
    {
        setName(this.res.getString("DomainAndMaterialSchemaSettingsPanel.Name"));
        initialize();
        // Runs after the table exists, so the delete action starts disabled because nothing is
        // selected yet.
        setRowActionEnablings();
    }

    private void initialize()
    {
        setLayout(new BorderLayout());
        add(getToolBar(), BorderLayout.NORTH);
        add(Ui.createScrollPane(getapplicationAndDomainTable(), 15), BorderLayout.CENTER);
    }

    private DefaultViewToolBar getToolBar()
    {
        if (this.toolbar == null) {
            this.toolbar = new DefaultViewToolBar("");
            this.toolbar.add(this.insertRowAction);
            this.toolbar.add(this.deleteRowAction);
        }

        return this.toolbar;
    }

    /**
     * Creates the table on first call and configures it once; every later call returns the same
     * instance, and the model is always a DomainAndMaterialTableModel, which the casts elsewhere
     * depend on.
     */
    private SafTable getapplicationAndDomainTable()
    {
        if (this.applicationAndDomainTable == null) {
            this.applicationAndDomainTable = new SafTable(new DomainAndMaterialTableModel());
            final TableColumnModel cm = this.applicationAndDomainTable.getColumnModel();
            // Only the application and domain columns get preferred widths; the file-name column
            // keeps the default.
            cm.getColumn(0).setPreferredWidth(200);
            cm.getColumn(2).setPreferredWidth(150);
            final Dimension size =
                this.applicationAndDomainTable.getPreferredScrollableViewportSize();
            // Sizes the viewport to show every current row without scrolling; for example, 5
            // mappings at a row height of 16 pixels give a preferred height of 80.
            final int height = this.applicationAndDomainTable.getRowCount() *
                this.applicationAndDomainTable.getRowHeight();
            size.height = height;
            this.applicationAndDomainTable.setPreferredScrollableViewportSize(size);

            // Pressing Delete in the table removes the selected rows, the same as the toolbar
            // delete action.
            this.applicationAndDomainTable.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        removeSelectedRows();
                    }
                }
            });

            this.applicationAndDomainTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent event)
                    {
                        // Re-evaluates the delete action on every selection change, so it is
                        // enabled only while a row is selected.
                        setRowActionEnablings();
                    }
                });

            // Cell editor for CAD selection
            final CADComboBoxPanelModel cadModel = new CADComboBoxPanelModel();
            final ComboBoxPanelCellEditor cadEditor = new ComboBoxPanelCellEditor(cadModel, true);
            // The model reports String.class only for the application column, so this editor
            // applies there alone; the file-name column reports Object.class and gets the table's
            // default Object editor.
            this.applicationAndDomainTable.setDefaultEditor(String.class, cadEditor);

            // Cell editor and renderer for domain enumeration
            final JComboBox comboBox =
                new JComboBox(BuildingIndustryDomains.getAllDomains());
            // The combo's items are the full domain list, and its own renderer draws them the same
            // way the domain table cells are rendered.
            final DefaultCellEditor domainEditor = new DefaultCellEditor(comboBox);
            comboBox.setRenderer(Ui.getDomainListCellRenderer());
            this.applicationAndDomainTable.setDefaultRenderer(BuildingIndustryDomains.class,
                Ui.getDomainTableCellRenderer());
            this.applicationAndDomainTable.setDefaultEditor(BuildingIndustryDomains.class,
                domainEditor);
        }

        return this.applicationAndDomainTable;
    }

    @Override
    public boolean commit()
    {
        // Applies any value still in an open cell editor to the model before the mappings are
        // read; without it the last edit would be lost.
        stopEditing();

        final DomainAndMaterialTableModel model = (DomainAndMaterialTableModel)
            getapplicationAndDomainTable().getModel();
        // Passes the model's current row order and contents to the plugin; the result is always
        // true.
        ProductModelHandlingPlugin.getInstance().setSoftwareToDisciplineAndMaterialSchemaMappings(
                model.getMappings());

        return true;
    }

    private void setRowActionEnablings()
    {
        final int[] rows = getapplicationAndDomainTable().getSelectedRows();

        // The insert action is never disabled here; only the delete action depends on a non-empty
        // selection.
        this.deleteRowAction.setEnabled(rows.length > 0);
    }

    private void stopEditing()
    {
        if (this.applicationAndDomainTable.isEditing()) {
            final TableCellEditor cellEditor = this.applicationAndDomainTable.getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }
    }

    /**
     * Ends editing first so the editor does not write its value into a row index that the deletion
     * has shifted or removed, then refreshes the delete action because the selection is now gone.
     */
    private void removeSelectedRows()
    {
        stopEditing();
        final DomainAndMaterialTableModel model = (DomainAndMaterialTableModel)
            getapplicationAndDomainTable().getModel();
        model.deleteRows(getapplicationAndDomainTable().getSelectedRows());

        setRowActionEnablings();
    }

    private class InsertRowAction
            extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private InsertRowAction()
        {
            putValue(Action.SHORT_DESCRIPTION,
                DomainAndMaterialSchemaSettingsPanel.this.res.getString(
                    "DomainAndMaterialSchemaSettingsPanel.InsertRowAction.DESCRIPTION"));
            putValue(Action.SMALL_ICON,
                Icons.getIcon("/icons/table_controls/row_insert_before_16x16.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            stopEditing();
            final DomainAndMaterialTableModel model = (DomainAndMaterialTableModel)
                getapplicationAndDomainTable().getModel();
            // getSelectedRow returns -1 when nothing is selected, so the new row is appended at
            // the end; otherwise it is placed just below the selected row.
            model.addRow(getapplicationAndDomainTable().getSelectedRow());
        }
    }

    private class DeleteRowAction
            extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private DeleteRowAction()
        {
            putValue(Action.SHORT_DESCRIPTION,
                DomainAndMaterialSchemaSettingsPanel.this.res.getString(
                    "DomainAndMaterialSchemaSettingsPanel.DeleteRowAction.DESCRIPTION"));
            putValue(Action.SMALL_ICON,
                Icons.getIcon("/icons/table_controls/row_delete_16x16.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            removeSelectedRows();
        }
    }

    /**
     * A fixed list of the software names taken from the default mappings. The contents never
     * change after construction, so the listener methods register nothing.
     */
    private class CADComboBoxPanelModel
            implements ListModel
    {
        private final ArrayList CADS = new ArrayList();

        private CADComboBoxPanelModel()
        {
            // Insert default software names to the list
            final SoftwareToDomainMapping[] defaults =
                SoftwareToDomainMapping.DEFAULT_MAPPINGS;
            for (int i = 0; i < defaults.length; i++) {
                this.CADS.add(defaults[i].getSoftware());
            }
        }

        @Override
        public int getSize()
        {
            return this.CADS.size();
        }

        @Override
        public Object getElementAt(int i)
        {
            return this.CADS.get(i);
        }

        @Override
        public void addListDataListener(ListDataListener ldl)
        {
            // Listeners not needed.
        }

        @Override
        public void removeListDataListener(ListDataListener ldl)
        {
            // Listeners not needed.
        }
    }

    /**
     * Table model backed by a Vector of SoftwareToDomainMapping objects, one per row. The columns
     * are application, file name and domain, and every cell is editable.
     */
    private class DomainAndMaterialTableModel
            extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        private static final int APPLICATION_COLUMN = 0;

        private static final int FILE_NAME_COLUMN = 1;

        private static final int DOMAIN_COLUMN = 2;

        /**
         * Holds SoftwareToDomainMapping objects only; getValueAt, setValueAt and getMappings all
         * cast to that type.
         */
        private final Vector rows = new Vector();

        private final String[] column_names = new String[] {
                DomainAndMaterialSchemaSettingsPanel.this.res.getString(
                    "DomainAndMaterialSchemaSettingsPanel.Column.Application"),
                DomainAndMaterialSchemaSettingsPanel.this.res.getString(
                    "DomainAndMaterialSchemaSettingsPanel.Column.FileName"),
                DomainAndMaterialSchemaSettingsPanel.this.res.getString(
                    "DomainAndMaterialSchemaSettingsPanel.Column.Domain") };

        DomainAndMaterialTableModel()
        {
            final SoftwareToDomainMapping[] mapping =
                ProductModelHandlingPlugin.getInstance().getSoftwareToDomainMappings();
            for (int i = 0; i < mapping.length; i++) {
                // Each plugin mapping is passed to a new SoftwareToDomainMapping rather than
                // stored directly, so the model holds its own row objects.
                this.rows.add(new SoftwareToDomainMapping(mapping[i]));
            }
        }

        /**
         * Returns a new array in the current row order, holding the same mapping objects the table
         * edits.
         */
        SoftwareToDomainMapping[] getMappings()
        {
            return (SoftwareToDomainMapping[])
                this.rows.toArray(new SoftwareToDomainMapping[this.rows.size()]);
        }

        /**
         * JTable chooses its default renderer and editor by this class: String selects the CAD
         * combo editor, BuildingIndustryDomains selects the domain renderer and editor, and the
         * file-name column falls back to Object.
         */
        @Override
        public Class getColumnClass(int columnIndex)
        {
            switch (columnIndex) {
                case APPLICATION_COLUMN:
                    return String.class;
                case DOMAIN_COLUMN:
                    return BuildingIndustryDomains.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }

        @Override
        public int getRowCount()
        {
            return this.rows.size();
        }

        /**
         * Inserts an empty mapping directly after previousRow, or appends it when previousRow is
         * negative or past the end. With 5 rows, previousRow 2 inserts at index 3; previousRow -1
         * appends at index 5.
         */
        private void addRow(int previousRow)
        {
            final SoftwareToDomainMapping newMapping = new SoftwareToDomainMapping();
            final int insertedRow;
            if (previousRow >= 0 && previousRow + 1 <= this.rows.size()) {
                this.rows.insertElementAt(newMapping, previousRow + 1);
                insertedRow = previousRow + 1;
            } else {
                this.rows.add(newMapping);
                insertedRow = this.rows.size() - 1;
            }
            // Tells the table about the single new row so it repaints and keeps the selection
            // indices consistent.
            fireTableRowsInserted(insertedRow, insertedRow);
        }

        /**
         * Removes rows from the highest index down so lower indices stay valid. For selection {1,
         * 3}, row 3 goes first, then row 1; removing row 1 first would shift the old row 3 to
         * index 2. This relies on getSelectedRows returning indices in ascending order.
         */
        public void deleteRows(int[] selectedRows)
        {
            if (selectedRows.length > 0) {
                for (int i = selectedRows.length - 1; i >= 0; i--) {
                    final int row = selectedRows[i];
                    this.rows.remove(row);
                    fireTableRowsDeleted(row, row);
                }
            }
        }

        /**
         * Moves the block of rows start..end so that it begins at index to, shifting it one
         * position per recursive call. With rows A B C D E and moveRows(2, 3, 0), the first pass
         * gives A C D B E and the second gives C D A B E; the call then stops because to equals
         * start. Any out-of-range argument leaves the rows unchanged.
         */
        public void moveRows(int start, int end, int to)
        {
            final int s = end - start;
            // s is the block length minus one, so to + s < size ensures the moved block still fits
            // inside the list at its target position.
            if (s >= 0 && start >= 0 && end < this.rows.size() && to >= 0 &&
                to + s < this.rows.size()) {
                if (to < start) {
                    Object tmp = this.rows.get(start - 1);
                    for (int i = start; i <= end; i++) {
                        this.rows.set(i - 1, this.rows.get(i));
                    }
                    this.rows.set(end, tmp);
                    moveRows(start - 1, end - 1, to);
                } else if (to > start) {
                    Object tmp = this.rows.get(end + 1);
                    for (int i = end; i >= start; i--) {
                        this.rows.set(i + 1, this.rows.get(i));
                    }
                    this.rows.set(start, tmp);
                    moveRows(start + 1, end + 1, to);
                }
            }
        }

        @Override
        public String getColumnName(int column)
        {
            return this.column_names[column];
        }

        @Override
        public int getColumnCount()
        {
            return this.column_names.length;
        }

        /**
         * Column 1 is the file name. A column index outside the three known ones yields null.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            final SoftwareToDomainMapping mapping =
                (SoftwareToDomainMapping)this.rows.get(rowIndex);

            Object value = null;
            switch (columnIndex) {
                case APPLICATION_COLUMN:
                    value = mapping.getSoftware();
                    break;
                case FILE_NAME_COLUMN:
                    value = mapping.getFileName();
                    break;
                case DOMAIN_COLUMN:
                    value = mapping.getDomain();
                    break;
            }

            return value;
        }

        /**
         * Text columns store value.toString(), and the domain column stores the value cast to
         * BuildingIndustryDomains, which is the type the domain combo editor supplies.
         */
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            final SoftwareToDomainMapping mapping =
                (SoftwareToDomainMapping)this.rows.get(rowIndex);
            switch (columnIndex) {
                case APPLICATION_COLUMN:
                    mapping.setSoftware(value.toString());
                    break;
                case FILE_NAME_COLUMN:
                    mapping.setFileName(value.toString());
                    break;
                case DOMAIN_COLUMN:
                    mapping.setDomain((BuildingIndustryDomains)value);
                    break;
            }
        }
    }

}
