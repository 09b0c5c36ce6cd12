/*
 * Shows a non-modal table dialog in which the user reviews and edits the short name and
 * building-industry domain of models created by a CAD import, then writes those edits back to the
 * models. A static listener, registered once through initInstance on the IFC, DWG and
 * model-handling plugins, creates the dialog, shows it, fills it and closes it as import and model
 * events arrive. MappingTableModel holds one row per model, and ShortNameRenderer paints short
 * names red when they clash. On OK, an open cell edit is committed first, duplicates are checked
 * against names already in use, and only then are the rows saved.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.material.MaterialSchema;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Dialog for managing domain and material data of models.
 */
public class ModelDomainAndMaterialDialog extends DuplicateShortNameDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Listener that pops up the dialog when models are created during a CAD import.
     */
    private static class DialogPluginListener implements PlugInStateChangedListener {
        /**
         * The one dialog this listener drives; set to null by cancelPressed and okPressed, so the
         * next event that needs a dialog builds a new one.
         */
        private ModelDomainAndMaterialDialog dialog;

        @Override
        public void plugInChanged(PluginStateChangedEvent changeEvent) {
            // Import events are handled only when modal popups are enabled. IMPORT_STARTED makes
            // sure a dialog exists and disables OK. Each SUB_IMPORT_ENDED shows the dialog if it
            // is hidden and appends the model passed as the event's first parameter. IMPORT_ENDED
            // enables OK.
            if (Application.getApplication().showModalPopupDialogs()
                    && changeEvent instanceof CadPluginStateChangedEvent) {
                CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent) changeEvent;
                CadPluginStateEventTypes type = cpsce.getType();
                if (type == CadPluginStateEventTypes.IMPORT_STARTED) {
                    if (dialog == null) {
                        dialog = new ModelDomainAndMaterialDialog();
                    }
                    dialog.getOkButton().setEnabled(false);
                } else if (type == CadPluginStateEventTypes.SUB_IMPORT_ENDED) {
                    if (dialog == null) {
                        dialog = new ModelDomainAndMaterialDialog();
                    }
                    // The dialog is non-modal, so setVisible returns at once and the model below
                    // is appended while the dialog is already on screen.
                    if (!dialog.isVisible()) {
                        // Refresh the existing rows from their models before showing the dialog
                        Ui.setLocationRelativeToComponent(dialog, Application.getApplication()
                                .getFrame(), 0.1, 0.1, false);
                        dialog.getMappingTableModel().synchronize();
                        dialog.setVisible(true);
                    }
                    // Add the created model to the dialog
                    dialog.getMappingTableModel().addModel((SModel) cpsce.getParams()[0]);
                } else if (type == CadPluginStateEventTypes.IMPORT_ENDED && dialog != null) {
                    dialog.getOkButton().setEnabled(true);
                }
            } else if (changeEvent instanceof ModelHandlingPluginStateChangedEvent
                    && changeEvent.getPlugin() == ProductModelHandlingPlugin.getInstance()
                    && dialog != null) {
                // Any event from the model-handling plugin drops rows whose models have since been
                // deleted.
                dialog.getMappingTableModel().removeRowsWithDeletedModels();
            }
            // This runs after every event, so any event that leaves the table with no rows closes
            // the dialog and clears the listener's reference.
            if (dialog != null && dialog.getMappingTableModel().getRowCount() == 0) {
                // Hide the dialog after it has no content anymore.
                dialog.cancelPressed();
            }
        }
    }

    /** The singleton plugin listener that owns the currently shown dialog. */
    private static DialogPluginListener instance = null;

    /**
     * Creates the singleton listener and registers it to the IFC, DWG and model handling plugins.
     */
    public static void initInstance() {
        // The guard keeps repeated calls from registering the listener twice on any plugin.
        if (instance == null) {
            instance = new DialogPluginListener();
            IfcPlugin.getInstance().addPlugInStateChangedListener(instance);
            DwgPlugin.getInstance().addPlugInStateChangedListener(instance);
            ProductModelHandlingPlugin.getInstance().addPlugInStateChangedListener(instance);
        }
    }

    /**
     * Built lazily by getMappingTable, the first time the dialog content is requested.
     */
    private SafTable mappingTable;

    private MappingTableModel mappingTableModel;

    /**
     * Constructs a dialog for product model management.
     */
    public ModelDomainAndMaterialDialog() {
        // The title comes from the plugin's resource strings. The dialog is non-modal so the
        // import can go on while it is open, and OK starts disabled.
        super(ProductModelHandlingPlugin.getInstance().getString(
                "ModelDomainAndMaterialDialog.TITLE"));
        mappingTable = null;
        mappingTableModel = null;
        setModal(false);
        initialize();
        getOkButton().setEnabled(false);
    }

    @Override
    protected JComponent getCustomComponent() {
        // The table is wrapped in a scroll pane and used as the dialog's body.
        return Ui.createScrollPane(getMappingTable());
    }

    private SafTable getMappingTable() {
        if (mappingTable == null) {
            // Renderers and editors are chosen by column class, as reported by
            // MappingTableModel.getColumnClass. String applies only to the short-name column, so
            // ShortNameRenderer paints only that column.
            mappingTable = new SafTable(getMappingTableModel());
            mappingTable.setDefaultRenderer(
                    SModel.class,
                    new ModelTableCellRenderer<SModel>(ProductModelHandlingPlugin.getInstance()));
            mappingTable.setDefaultRenderer(BuildingIndustryDomains.class,Ui.getDomainTableCellRenderer());
            mappingTable.setDefaultRenderer(String.class, new ShortNameRenderer());
            DefaultCellEditor materialSelector = new DefaultCellEditor(new JComboBox(
                    MaterialSchema.getMaterialSchemas()));
            mappingTable.setDefaultEditor(MaterialSchema.class, materialSelector);

            // So that the same domain objects are used for all models with the same domain
            JComboBox comboBox = new JComboBox<BuildingIndustryDomains>(
                    BuildingIndustryDomains.getAllDomains());
            comboBox.setRenderer(Ui.getDomainListCellRenderer());
            // Cells are edited with a combo box filled from getAllDomains, so the values stored
            // are those shared instances. saveValues relies on this, because it compares domains
            // by reference.
            DefaultCellEditor domainEditor = new DefaultCellEditor(comboBox);
            mappingTable.setDefaultEditor(BuildingIndustryDomains.class, domainEditor);

            // Preferred visible area is 500 by 150 pixels; more rows scroll.
            mappingTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
        }
        return mappingTable;
    }

    /**
     * Adds all the models in the current model tree to the domain mapping table.
     */
    public void addAllModels() {
        // The table is emptied first, so the rows end up as exactly the models that findAll
        // returns under the current root model, or none when there is no current model.
        getMappingTableModel().clear();
        SModel rootModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (rootModel != null) {
            for (SModel subModel : rootModel.findAll(SModel.class)) {
                getMappingTableModel().addModel(subModel);
            }
        }
    }

    /** Enables or disables the OK button of the model domain mapping dialog. */
    public void enableOKButton(boolean enabled) {
        getOkButton().setEnabled(enabled);
    }

    private MappingTableModel getMappingTableModel() {
        if (mappingTableModel == null) {
            mappingTableModel = new MappingTableModel();
        }
        return mappingTableModel;
    }

    @Override
    protected void cancelPressed() {
        super.cancelPressed();
        // Clears the listener's reference so a later import starts with a fresh dialog.
        instance.dialog = null;
    }

    @Override
    protected void okPressed() {
        // Commits a value still being typed in an open editor, so the duplicate check and
        // saveValues read it.
        TableCellEditor cellEditor = getMappingTable().getCellEditor();
        if (cellEditor != null) {
            cellEditor.stopCellEditing();
        }

        // Values are saved and the dialog closed only when showMessage returns true for the set of
        // duplicate names; otherwise the dialog stays open with the edits untouched.
        if (showMessage(getDuplicateShortNames())) {
            getMappingTableModel().saveValues();
            super.okPressed();
            instance.dialog = null;
        }
    }

    /**
     * Columns are model (read-only), short name and domain. Column 0 always holds the model object
     * that the other columns describe.
     */
    private final class MappingTableModel extends DefaultTableModel {
        private static final long serialVersionUID = 1L;

        private static final int MODEL_COLUMN = 0;
        private static final int SHORT_NAME_COLUMN = 1;
        private static final int DOMAIN_COLUMN = 2;

        private MappingTableModel() {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            String[] columnNames = {
                    res.getString("ModelDomainAndMaterialDialog.TableModel.ModelColumn.NAME"),
                    res.getString("ModelDomainAndMaterialDialog.TableModel.ShortNameColumn.NAME"),
                    res.getString("ModelDomainAndMaterialDialog.TableModel.DomainColumn.NAME") };
            setColumnIdentifiers(columnNames);
        }

        private void clear() {
            // The row data is cleared directly, and listeners are told the whole structure changed
            // so the table rebuilds.
            dataVector.clear();
            fireTableStructureChanged();
        }

        private void saveValues() {
            // Every row is written back to its model, but the model is flagged as modified only
            // when a row really differs. For example, a row whose domain is the same instance as
            // the model's and whose short name equals the model's leaves the flag false. A null
            // short name always counts as a change.
            boolean modified = false;
            for (int i = 0; i < getRowCount(); i++) {
                SModel m = (SModel) getValueAt(i, MODEL_COLUMN);
                BuildingIndustryDomains domain = (BuildingIndustryDomains) getValueAt(i, DOMAIN_COLUMN);
                String shortName = (String) getValueAt(i, SHORT_NAME_COLUMN);
                modified |= domain != m.getDomain();
                modified |= shortName == null || !shortName.equals(m.getShortName());
                m.setDomain(domain);
                m.setShortName(shortName);
                Application.getApplication().getFrame().repaint();
            }
            if (modified) {
                // Only mark the model modified when a domain or short name actually changed
                ProductModelHandlingPlugin.getInstance().setModelModified(true);
            }
        }

        /**
         * This allows a change on the short name or domain to propagate over all the selected
         * models. This is used to help change the values of multiple models at once.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // Stores the value in the edited cell first. For short-name and domain edits, the same
            // value is then copied into every other selected row. For example, with rows 1, 3 and
            // 4 selected, choosing a domain in row 3 also sets it in rows 1 and 4. The loop calls
            // super so the copies don't propagate again.
            super.setValueAt(aValue, row, column);
            if (column == SHORT_NAME_COLUMN || column == DOMAIN_COLUMN) {
                for (int selectedRow : getMappingTable().getSelectedRows()) {
                    if (selectedRow != row) {
                        super.setValueAt(aValue, selectedRow, column);
                    }
                }
            }
            getMappingTable().repaint();
        }

        private void addModel(SModel model) {
            // When the table holds exactly one row and its short name is null or empty, it is
            // refilled from that row's model before the new row is added. This goes through the
            // overridden setValueAt, so selected rows receive the name too.
            if (getRowCount() == 1 && (getValueAt(0, SHORT_NAME_COLUMN) == null
                    || getValueAt(0, SHORT_NAME_COLUMN).toString().length() == 0)) {
                // the only row has an empty short name -> fill in its model's short name
                Model firstModel = (Model) getValueAt(0, 0);
                setValueAt(firstModel.getShortName(), 0, SHORT_NAME_COLUMN);
            }

            // Values are added in column order: model, short name, then domain.
            Vector<Object> row = new Vector<Object>(getColumnCount());
            row.add(model);
            BuildingIndustryDomains domain = model.getDomain();
            String shortName = model.getShortName();
            row.add(shortName);
            row.add(domain);
            row.add(model.getMaterialSchema());
            Boolean useIfcColors = ProductModelHandlingPlugin.getInstance().isUseIfcColors(domain) ? Boolean.TRUE
                    : Boolean.FALSE;
            row.add(useIfcColors);
            addRow(row);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case MODEL_COLUMN:
                    return SModel.class;
                case SHORT_NAME_COLUMN:
                    return String.class;
                case DOMAIN_COLUMN:
                    return BuildingIndustryDomains.class;
                default:
                    return super.getColumnClass(columnIndex);
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column != MODEL_COLUMN;
        }

        private void removeRowsWithDeletedModels() {
            // Walks backwards so that removing a row doesn't shift the indices still to be
            // visited.
            for (int i = getRowCount() - 1; i >= 0; i--) {
                Model m = (Model) getValueAt(i, 0);
                if (m.isDeleted()) {
                    removeRow(i);
                }
            }
        }

        private void synchronize() {
            // Reloads the short name and domain of every row from its model, throwing away edits
            // that were never saved. The listener calls this before reshowing a hidden dialog.
            for (int i = 0; i < getRowCount(); i++) {
                SModel model = (SModel) getValueAt(i, MODEL_COLUMN);
                BuildingIndustryDomains domain = model.getDomain();
                String shortName = model.getShortName();
                setValueAt(shortName, i, SHORT_NAME_COLUMN);
                setValueAt(domain, i, DOMAIN_COLUMN);

            }
        }
    }

    private final class ShortNameRenderer extends JPanel implements TableCellRenderer {
        private static final long serialVersionUID = 1L;

        private final JLabel label;

        private ShortNameRenderer() {
            super(new BorderLayout());
            label = new JLabel();
            add(label, BorderLayout.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            if (column == MappingTableModel.SHORT_NAME_COLUMN) {
                // Matches the table's selection and normal backgrounds, because the panel is
                // painted in place of the default renderer.
                setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

                Color color = Color.BLACK;
                String shortName = (String) value;

                // A name is shown in red when isDuplicateShortName flags it; otherwise it is shown
                // in black.
                if (isDuplicateShortName(shortName)) {
                    color = Color.RED;
                }

                label.setForeground(color);
                label.setText(shortName);
            }

            return this;
        }
    }

    @Override
    protected JComponent getParentComponent() {
        // Returns the table; the inherited dialog code uses it as its parent component.
        return getMappingTable();
    }

    private void getAllShortNamesInDialog(HashMap<String, ArrayList<SModel>> values) {
        MappingTableModel tm = getMappingTableModel();
        // Maps each short name in the table to the models whose rows currently carry it, using
        // putToShortNameMap.
        for (int row = 0; row < tm.getRowCount(); row++) {
            String value = (String) tm.getValueAt(row, MappingTableModel.SHORT_NAME_COLUMN);
            SModel model = (SModel) tm.getValueAt(row, MappingTableModel.MODEL_COLUMN);
            putToShortNameMap(values, value, model);
        }
    }

    @Override
    protected Set<String> getDuplicateShortNames() {
        HashSet<String> duplicates = new HashSet<String>();

        // The short names already in use
        HashMap<String, ArrayList<SModel>> currentModelsMap = getShortNamesInUse();

        // The short names of the models that are currently in this dialog
        HashMap<String, ArrayList<SModel>> dialogMap = new HashMap<String, ArrayList<SModel>>();
        getAllShortNamesInDialog(dialogMap);

        // Loop through all the short names in the dialog 
        for (String key : dialogMap.keySet()) {
            ArrayList<SModel> models = dialogMap.get(key);
            if (models.size() > 1) {
                duplicates.add(key);
            } else if (models.size() == 1) {
                // See if it is the same "duplicate" in currentModels, otherwise check
                // that the same model hasn't been renamed in the dialog
                ArrayList<SModel> currentModels = currentModelsMap.get(key);
                // If the models holding the name are the same list as the dialog's single model,
                // the name is only being kept by that model, so there is no clash.
                if (currentModels != null && !currentModels.equals(models)) {
                    for (SModel model : currentModels) {
                        String newShortName = getNewShortName(model);
                        if (!models.contains(model)
                                && (newShortName == null || newShortName.equals(key))) {
                            duplicates.add(key);
                            break;
                        }
                    }
                }
            }
        }
        return duplicates;
    }

    private String getNewShortName(SModel model) {
        // Returns the short name shown for the model in the dialog, or null when the model has no
        // row.
        String shortName = null;
        int row = getModelRowIndex(model);
        if (row != -1) {
            shortName = (String) getMappingTableModel().getValueAt(row, MappingTableModel.SHORT_NAME_COLUMN);
        }
        return shortName;
    }

    private int getModelRowIndex(SModel model) {
        MappingTableModel tm = getMappingTableModel();
        int rowIndex = -1;
        // Linear search that compares with equals and stops at the first match. It returns -1 when
        // no row holds the model.
        for (int row = 0; row < tm.getRowCount(); row++) {
            SModel m = (SModel) tm.getValueAt(row, MappingTableModel.MODEL_COLUMN);
            if (model.equals(m)) {
                rowIndex = row;
                break;
            }
        }
        return rowIndex;
    }

}
