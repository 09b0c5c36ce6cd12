/*
 * Provides a Swing panel for editing the DWG component mapping table that a DwgApplicationSetting
 * supplies, where each row pairs a layer and a block name with a component class. A title, a
 * toolbar of row and spreadsheet actions, and a scrolling SafTable over the setting's model are
 * stacked vertically. All actions share the lazily built table and the tableModel field, and they
 * toggle the remove and export actions as the row count reaches or leaves zero. Export writes
 * class cells as localized text, and import runs the data source wizard against one three-column
 * requirement and rebuilds the rows from the chosen solution. commit() hands the edited model back
 * to the setting.
 */
package com.renlerex.saf.plugins.dwgplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.classificationplugin.listmodels.InfoClassGetter;
import com.renlerex.saf.plugins.classificationplugin.listmodels.LayerListModel;
import com.renlerex.saf.plugins.classificationplugin.listmodels.NameListModel;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.dwgplugin.settings.ComponentMapping;
import com.renlerex.saf.plugins.dwgplugin.settings.ComponentMappingTableModel;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationSetting;
import com.renlerex.saf.plugins.externaldataplugin.ColumnDataTypes;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.DefaultColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.actions.ExportToExcelAction;
import com.renlerex.saf.plugins.externaldataplugin.actions.RunDataSourceWizardAction;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ui.ComboBoxClassDialogPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * GUI panel for showing component mapping table.
 */
class ComponentMappingTablePanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Label used in place of Entity.class, which marks a row as not imported; export writes this
     * text for Entity.class and import maps the same text back to Entity.class, so both directions
     * depend on it matching exactly.
     */
    private static final String dontImportText =
        DwgPlugin.getInstance().getString("ComponentMappingTableModel.DontImport");

    /**
     * Supplies the table model when the table is first built and receives it back in commit().
     */
    private final DwgApplicationSetting setting;

    private DefaultViewToolBar toolBar;
    private SafTable componentMappingTable = null;
    private final InsertRowAction insertRowAction;
    private final RemoveRowAction removeRowAction;
    private final MoveRowsAction moveUpAction;
    private final MoveRowsAction moveDownAction;
    private final ImportSettingsFromExcelAction importAction;
    private final ExportSettingsToExcelAction exportAction;

    /**
     * Assigned on the first call to getComponentMappingTable(), which build() makes from the
     * constructor, so it is set before any action can run.
     */
    private ComponentMappingTableModel tableModel;

    /**
     * The actions are created before build() because getToolBar() adds them and
     * getComponentMappingTable() calls removeRowAction and exportAction; building first would fail
     * on null fields.
     */
    ComponentMappingTablePanel(DwgApplicationSetting setting)
    {
        super(new GridBagLayout());
        this.setting = setting;
        this.insertRowAction = new InsertRowAction();
        this.removeRowAction = new RemoveRowAction();
        this.moveUpAction = new MoveRowsAction(true);
        this.moveDownAction = new MoveRowsAction(false);
        this.exportAction = new ExportSettingsToExcelAction();
        this.importAction = new ImportSettingsFromExcelAction();

        build();
    }

    /**
     * Lays out three grid rows: a title stretched horizontally, the toolbar right-aligned at its
     * natural size, and the table's scroll pane filling the rest.
     */
    private void build()
    {
        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10, 0, 5, 0);
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        String text = DwgPlugin.getInstance().getString("ComponentMappingTablePanel.MappingTitle");
        add(new JLabel(text), gbc);

        // add tool bar aligned to the right
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        add(getToolBar(), gbc);

        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        // Only the table row gets vertical weight, so any extra height goes to the table rather
        // than to the title or toolbar.
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        add(Ui.createScrollPane(getComponentMappingTable()), gbc);
    }

    /**
     * Built once; the order of the add calls is the order of the buttons, with a separator between
     * row editing and spreadsheet actions.
     */
    private DefaultViewToolBar getToolBar()
    {
        if (toolBar == null) {
            toolBar = new DefaultViewToolBar("");
            toolBar.add(this.insertRowAction);
            toolBar.add(this.removeRowAction);
            toolBar.add(this.moveUpAction);
            toolBar.add(this.moveDownAction);
            toolBar.addSeparator();
            toolBar.add(this.importAction);
            toolBar.add(this.exportAction);
        }
        return toolBar;
    }

    /**
     * Builds the table once, registering editors and the class renderer through setDefaultEditor
     * and setDefaultRenderer, so they apply to every column whose model reports that column class.
     */
    private SafTable getComponentMappingTable()
    {
        if (componentMappingTable == null) {
            tableModel = setting.getTableModel();
            componentMappingTable = new SafTable(tableModel);
            final ComponentCellRenderer componentRenderer = new ComponentCellRenderer();

            final ComboBoxPanelCellEditor classEditor =
                new ComboBoxPanelCellEditor(new ComboBoxClassDialogPanel(
                    BuildingIndustryDomains.getAllDomains(), false));
            // Adds Entity.class as a choice so the user can mark a row as not imported; the shared
            // renderer shows it with the don't-import label and icon.
            classEditor.getComboBoxPanel().getJComboBox().addItem(Entity.class);
            classEditor.getComboBoxPanel().getJComboBox().setRenderer(componentRenderer);

            // Both the layer and the name list models are given SProduct.class through this
            // getter.
            final InfoClassGetter infoClassGetter = new InfoClassGetter()
            {
                @Override
                public Class<?> getInfoClass()
                {
                    return SProduct.class;
                }
            };

            final LayerListModel layerModel = new LayerListModel(infoClassGetter);
            final ComboBoxPanelCellEditor layerEditor =
                new ComboBoxPanelCellEditor(layerModel, layerModel, true);

            final NameListModel nameModel = new NameListModel(infoClassGetter);
            final ComboBoxPanelCellEditor nameEditor =
                new ComboBoxPanelCellEditor(nameModel, nameModel, true);


            this.componentMappingTable.setDefaultEditor(
                ComponentMappingTableModel.COLUMNS.LAYER.columnClass, layerEditor);
            this.componentMappingTable.setDefaultEditor(
                ComponentMappingTableModel.COLUMNS.BLOCK.columnClass, nameEditor);
            this.componentMappingTable.setDefaultEditor(
                ComponentMappingTableModel.COLUMNS.CLAZZ.columnClass, classEditor);
            this.componentMappingTable.setDefaultRenderer(
                ComponentMappingTableModel.COLUMNS.CLAZZ.columnClass, componentRenderer);
        }


        // Runs on every call, including calls from the actions, and only ever disables remove and
        // export when the model is empty; enabling is left to the insert and import actions.
        if (tableModel.getRowCount() == 0) {
            removeRowAction.setEnabled(false);
            exportAction.setEnabled(false);
        }

        return componentMappingTable;
    }

    /**
     * Delegates to the standard class renderers for table cells and combo list items, then swaps
     * the text and icon when the value is Entity.class; identity comparison works because the
     * value is the Class object itself.
     */
    private static final class ComponentCellRenderer
        implements TableCellRenderer,
            ListCellRenderer
    {
        private final static Icon dontImportIcon =
            Icons.getIcon("/icons/file/remove_16x16.png");

        private final TableCellRenderer tableDelegate = Ui.getClassTableCellRenderer();
        private final ListCellRenderer listDelegate = Ui.getClassListCellRenderer();

        @Override
        public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Casting to JLabel relies on the class renderer from Ui returning a label component.
            final JLabel label = (JLabel)this.tableDelegate.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
            if (value == Entity.class) {
                label.setText(dontImportText);
                label.setIcon(dontImportIcon);
            }
            return label;
        }

        @Override
        public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            final JLabel label = (JLabel)this.listDelegate.getListCellRendererComponent(
                list, value, index, isSelected, cellHasFocus);
            if (value == Entity.class) {
                label.setText(dontImportText);
                label.setIcon(dontImportIcon);
            }
            return label;
        }
    }

    /**
     * Inserts a row at the selected index, or appends one when nothing is selected, then enables
     * remove and export since the table now has at least one row.
     */
    private class InsertRowAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        InsertRowAction()
        {
            super("ComponentMappingTablePanel.InsertRowAction",
                DwgPlugin.getInstance().getResources(), 0);

            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SafTable table = getComponentMappingTable();
            // getSelectedRow gives the first selected index or -1; for example, with three rows
            // and no selection the new row goes to index 3.
            int row = table.getSelectedRow();
            if (row == -1) {
                // insert row to the end
                row = table.getRowCount();
            }

            tableModel.insertRowAt(row);
            removeRowAction.setEnabled(true);
            exportAction.setEnabled(true);
        }
    }

    /**
     * Deletes every selected row, or only the last row when nothing is selected; for example, with
     * four rows and no selection index 3 is removed.
     */
    private class RemoveRowAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        RemoveRowAction()
        {
            super("ComponentMappingTablePanel.RemoveRowAction",
                DwgPlugin.getInstance().getResources(), 0);

            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            final SafTable table = getComponentMappingTable();

            // if there is a selection delete the whole selection
            // otherwise delete the last row
            if (tableModel.getRowCount() > 0) {
                int[] rows = table.getSelectedRows();

                if (rows.length > 0) {
                    tableModel.deleteRows(rows);
                }
                else {
                    tableModel.deleteRow(tableModel.getRowCount() - 1);
                }
            }

            // Disables remove and export once the table is empty, so the toolbar can't act on an
            // empty model.
            if (tableModel.getRowCount() == 0) {
                removeRowAction.setEnabled(false);
                exportAction.setEnabled(false);
            }
        }
    }

    /**
     * Move up/down action for component mapping table.
     */
    private class MoveRowsAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Chooses both the model method and the resource key for the label and icon.
         */
        private final boolean up;

        private MoveRowsAction(boolean up)
        {
            super(up
                ? "ComponentMappingTablePanel.MoveUpAction"
                : "ComponentMappingTablePanel.MoveDownAction",
                DwgPlugin.getInstance().getResources(), 0);
            this.up = up;
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SafTable table = getComponentMappingTable();

            // The table's model is the ComponentMappingTableModel that was taken from the setting.
            ComponentMappingTableModel tm = (ComponentMappingTableModel)table.getModel();

            int[] rows = table.getSelectedRows();
            int[] newSelection = null;
            // The model returns the new indices of the moved rows, or null, in which case the
            // current selection is left as it is.
            if (up) {
                newSelection = tm.moveRowsUp(rows);
            }
            else {
                newSelection = tm.moveRowsDown(rows);
            }

            if (newSelection != null) {
                ListSelectionModel sm = table.getSelectionModel();
                sm.clearSelection();
                // Each moved row is selected as its own one-row interval, because the new indices
                // need not be contiguous.
                for (int i = 0; i < newSelection.length; i++) {
                    sm.addSelectionInterval(newSelection[i], newSelection[i]);
                }
            }
        }
    }

    /**
     * Passes the model this panel edits to the setting through commitTableModel.
     */
    public void commit()
    {
        this.setting.commitTableModel( this.tableModel );
    }

    private final class ExportSettingsToExcelAction
        extends ExportToExcelAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * The default save directory comes from the dwg_settings_directory application path.
         */
        ExportSettingsToExcelAction()
        {
            super(ExternalDataPlugin.getInstance());
            setEnabled(true);
            setDefaultPath(ApplicationPaths.getPath("dwg_settings_directory", null));
        }

        /**
         * Copies every header and cell of src into a DefaultTableModel, turning Class values into
         * text a spreadsheet can hold and that import can match again. The col and j counters
         * advance together, so all columns are copied, and the vectors' initial capacities do not
         * limit their size.
         */
        private TableModel createExportTable(TableModel src)
        {
            Vector<Object> columns = new Vector<Object>(src.getColumnCount() - 1);
            Vector<Object> data = new Vector<Object>(src.getRowCount());

            // column header names
            for (int col = 0, j = 0; j < src.getColumnCount(); j++) {
                columns.add(src.getColumnName(col++));
            }

            for (int i = 0; i < src.getRowCount(); i++) {
                Vector<Object> row = new Vector<Object>(src.getColumnCount() - 1);
                data.add(row);

                for (int col = 0, j = 0; j < src.getColumnCount(); j++) {
                    Object value = src.getValueAt(i, col);
                    // For example, a cell holding Entity.class becomes dontImportText and a cell
                    // holding SProduct.class becomes SProduct's localized class name; all other
                    // values are copied unchanged.
                    if (value == Entity.class) {
                        value = dontImportText;
                    }
                    else if (value instanceof Class) {
                        value = SEntity.getLocalizedClassName((Class)value);
                    }
                    row.add(value);
                    col++;
                }
            }

            // Each entry of data is itself a row Vector, which is the form this DefaultTableModel
            // constructor takes.
            final DefaultTableModel tm = new DefaultTableModel((Vector) data, columns);
            return tm;
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Exports a converted copy rather than the live model, as a single sheet named DWG.
            TableModel[] models =
                { createExportTable(getComponentMappingTable().getModel()) };
            String[] sheetNames =
                { "DWG" };

            ExternalDataPlugin.getInstance().exportTableToExcel(
                ComponentMappingTablePanel.this,
                models, sheetNames, getDefaultPath());
        }

        /**
         * Plugin state events are ignored; the panel's own actions set this action's enabled
         * state.
         */
        @Override
        public void reactToPluginEvent(PluginStateChangedEvent event)
        {
            // not interested
        }
    }

    private final class ImportSettingsFromExcelAction
        extends RunDataSourceWizardAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Uses the plugin singletons and the DWG plugin's requirement solution map.
         */
        ImportSettingsFromExcelAction()
        {
            this(ExternalDataPlugin.getInstance(),
                DwgPlugin.getInstance().getDataSourceRequirementSolutionMap());
        }

        public ImportSettingsFromExcelAction(
            ExternalDataPlugin plugin, DataSourceRequirementSolutionMap reqMap)
        {
            super(plugin, reqMap);
            setDefaultPath(ApplicationPaths.getPath("dwg_settings_directory", null));
        }

        @Override
        public void performAction(ActionEvent event)
        {
            // show import dialog
            DataSourceRequirementSolutionMap map = getRequirementSolutionMap();
            // The map is cleared and given only the DWG requirement, with no solution, before the
            // wizard runs, so the solution read afterwards belongs to this requirement.
            map.clear();
            map.put(DWGDataSourceRequirement.INSTANCE, null);
            super.performAction(event);

            DataSourceSolution selectedDataSourceSolution = map.getSelectedDataSourceSolution();
            if (selectedDataSourceSolution != null) {
                convertDataSourceSolution(selectedDataSourceSolution);
            }

            // Re-enables remove and export when the import left rows in the table.
            if (tableModel.getRowCount() > 0) {
                removeRowAction.setEnabled(true);
                exportAction.setEnabled(true);
            }
        }

        /**
         * Converts imported DataSourceSolution to DWG component mapping.
         */
        private void convertDataSourceSolution(DataSourceSolution dss)
        {
            if (dss != null) {
                DefaultTableParameterModel tm = dss.getTableModel();
                if (tm.getRowCount() > 0) {
                    tableModel.clearRows();
                    String layer;
                    String name;
                    Class<?> component;
                    String className;
                    Object value;
                    for (int r = 0; r < tm.getRowCount(); r++) {
                        // The casts expect string cells, matching the STRING column types of the
                        // requirement.
                        layer = (String)tm.getValueAt(r, 0);
                        name = (String)tm.getValueAt(r, 1);
                        component = null;

                        value = tm.getValueAt(r, 2);
                        className = (String)value;

                        if (className != null) {
                            // A class name is compared case-insensitively with the localized name
                            // of each domain class and the first match wins; the don't-import
                            // label maps to Entity.class.
                            if (!dontImportText.equals(className)) {
                                Class<?>[] allClasses = BuildingIndustryDomains.getAllClasses();
                                for (int i = 0; i < allClasses.length; i++) {
                                    if (className.equalsIgnoreCase(
                                        SEntity.getLocalizedClassName(allClasses[i]))) {
                                        component = allClasses[i];
                                        break;
                                    }
                                }
                            }
                            else {
                                component = Entity.class;
                            }
                        }

                        // A missing layer or name becomes the localized SObject class name wrapped
                        // in asterisks.
                        if (layer == null) {
                            layer =
                                "*" + SEntity.getLocalizedClassName(SObject.class) + "*";
                        }
                        if (name == null) {
                            name = "*" + SEntity.getLocalizedClassName(SObject.class) + "*";
                        }
                        // A null or unmatched component name falls back to SObject.class.
                        if (component == null) {
                            component = SObject.class;
                        }

                        tableModel.add(new ComponentMapping(component, layer, name));
                    }
                }
            }
        }
    }

    /**
     * Declares the sheet layout the import wizard asks for: three string columns, layer, name and
     * component, at indices 0 to 2, with localized captions, a display name from the resources and
     * the reference name dwgSettings.
     */
    private static class DWGDataSourceRequirement
        extends DataSourceRequirement
    {
        private static final long serialVersionUID = 6998842668519016800L;

        /**
         * A single shared instance is used as the key that the import action puts in the
         * requirement solution map.
         */
        private static final DWGDataSourceRequirement INSTANCE =
            new DWGDataSourceRequirement();

        private static final String LAYER_REF_NAME = "layer";
        private static final String NAME_REF_NAME = "name";
        private static final String COMPONENT_REF_NAME = "component";

        private DWGDataSourceRequirement()
        {
            ResourceBundle res = DwgPlugin.getInstance().getResources();
            ColumnReference[] columnReferences = {
                new DefaultColumnReference(ColumnDataTypes.STRING, res.getString("layer"),
                    LAYER_REF_NAME, 0, null),
                new DefaultColumnReference(ColumnDataTypes.STRING, res.getString("name"),
                    NAME_REF_NAME, 1, null),
                new DefaultColumnReference(ColumnDataTypes.STRING, res.getString("component"),
                    COMPONENT_REF_NAME, 2, null) };
            setColumnReferences(columnReferences);
            setDisplayName(res.getString("reqName"));
            setReferenceName("dwgSettings");
        }
    }
}
