/*
 * Shows a character-set chooser above an editable one-column table of ignored property-set names,
 * and hands both back to the plugin when commit is called. The table, its scroll pane and the
 * toolbar are each built lazily on first access, and getTable fills its model from the plugin's
 * current list. The insert and delete actions, the Delete key and the selection listener all
 * change the same table model. Each of them then refreshes the delete action, which is enabled
 * only while at least one row is selected.
 */
package com.renlerex.saf.plugins.ifcplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.ui.CharacterSetChooserPanel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.ui.CoreUtils;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Settings panel of the IFC plugin: the character set and the list of ignored property sets.
 */
public final class IfcPluginSettingsPanel extends PluginSettingsPanel {
    private static final long serialVersionUID = 1L;

    private JScrollPane scrollPane = null;
    private SafTable table = null;
    private DefaultViewToolBar toolbar = null;

    /**
     * Holds the single column header; it must be filled before getTable first runs, because the
     * model takes the headers when it is created.
     */
    private final Vector<String> columnNames;
    private final InsertRowAction insertRowAction;
    private final DeleteRowAction deleteRowAction;
    private final IfcPlugin ifcPlugin;
    private final CharacterSetChooserPanel characterSetChooser;

    public IfcPluginSettingsPanel(IfcPlugin ifcPlugin) {
        super();
        this.ifcPlugin = ifcPlugin;
        this.columnNames = new Vector<String>();
        this.insertRowAction = new InsertRowAction();
        this.deleteRowAction = new DeleteRowAction();

        // Added before initialize, so the model built there gets this one column.
        columnNames.add(ifcPlugin.getString("IfcPluginSettingsPanel.Column.IGNORED_PROPERTY_SET"));

        setName(ifcPlugin.getResources().getString("IfcPluginSettingsPanel.Name"));

        // The chooser is created from the user preferences node of the IfcPlugin package.
        Preferences prefs = Preferences.userNodeForPackage(IfcPlugin.class);
        characterSetChooser = CoreUtils.createCharsetChooser(prefs);

        // initialize builds the table, so the following call sees no selection and starts with the
        // delete action disabled.
        initialize();
        setRowActionEnablings();
    }

    @Override
    public boolean commit() {
        DefaultTableModel model = (DefaultTableModel) getTable().getModel();
        // Raw cast of the model's rows; each row holds a single cell with the name as inserted or
        // edited.
        Vector<Vector<String>> dataVector = (Vector) model.getDataVector();
        Vector<String> psets = new Vector<String>();
        // Collects column 0 of every row in display order, so an empty table commits an empty
        // list.
        for (Vector<String> row : dataVector) {
            psets.add(row.get(0));
        }
        ifcPlugin.setIgnoredPropertysets(psets);
        // Stores the text of the chooser's current selection as the plugin's character set.
        ifcPlugin.setCharSet(characterSetChooser.getSelectedItem().toString());
        return true;
    }

    private void initialize() {
        setLayout(new GridBagLayout());

        // These constraints are reused for both sections: the chooser row stretches horizontally
        // but gets no vertical weight.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

        JPanel csChooserPanel = new JPanel(new BorderLayout(5, 5));
        ResourceBundle res = Application.getResources();
        JLabel characterSetLabel = new JLabel(res.getString("CharacterSetChooserPanel.CharacterSet"));
        characterSetLabel.setToolTipText(res.getString("CharacterSetChooserPanel.IFCSetting.CharacterSet.Tooltip"));
        csChooserPanel.add(characterSetLabel, BorderLayout.WEST);
        csChooserPanel.add(characterSetChooser, BorderLayout.CENTER);
        add(csChooserPanel, gbc);

        JPanel propertySetsPanel = new JPanel(new BorderLayout());

        Border outsideBorder = BorderFactory.createTitledBorder(
                ifcPlugin.getString("IfcPluginSettingsPanel.IgnoredPropertySets"));
        Border insideBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        Border compound = BorderFactory.createCompoundBorder(outsideBorder, insideBorder);
        propertySetsPanel.setBorder(compound);
        propertySetsPanel.add(getToolBar(), BorderLayout.NORTH);
        propertySetsPanel.add(getScrollPane(), BorderLayout.CENTER);
        // The property-set section takes all extra height, sits one grid row below the chooser and
        // has a 10-pixel gap above it.
        gbc.weighty = 1;
        gbc.gridy++;
        gbc.insets.top = 10;
        add(propertySetsPanel, gbc);
    }

    /**
     * Built once, and holds only the two row actions.
     */
    private Component getToolBar() {
        if (this.toolbar == null) {
            this.toolbar = new DefaultViewToolBar("");
            this.toolbar.setFloatable(false);
            this.toolbar.setRollover(true);
            this.toolbar.add(insertRowAction);
            this.toolbar.add(deleteRowAction);
        }
        return this.toolbar;
    }

    private JScrollPane getScrollPane() {
        if (this.scrollPane == null) {
            this.scrollPane = Ui.createScrollPane(getTable(), 6);
        }
        return this.scrollPane;
    }

    /**
     * Built once from the plugin's list at the time of the first call, with one single-cell row
     * per name; for example, the list A, B gives two rows. Later changes to the plugin's list are
     * not reloaded.
     */
    private SafTable getTable() {
        if (table == null) {
            List<String> psets = ifcPlugin.getIgnoredPropertysets();
            Vector<Vector<String>> data = new Vector<Vector<String>>();
            for (String pset : psets) {
                Vector<String> row = new Vector<String>();
                row.add(pset);
                data.add(row);
            }
            DefaultTableModel tm = new DefaultTableModel(data, columnNames);
            table = new SafTable(tm);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent event) {
                    setRowActionEnablings();
                }
            });
            table.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Pressing Delete while the table has focus takes the same path as the delete
                    // action.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        removeSelectedRows();
                    }
                }
            });
        }
        return table;
    }

    /**
     * Enables or disables the table row actions.
     */
    private void setRowActionEnablings() {
        // Delete needs a selection; there is no condition on insert, which stays enabled.
        int[] rows = getTable().getSelectedRows();
        deleteRowAction.setEnabled(rows.length > 0);
    }

    /**
     * Removes the selected rows from table.
     */
    private void removeSelectedRows() {
        DefaultTableModel model = (DefaultTableModel) getTable().getModel();
        int[] rows = getTable().getSelectedRows();
        // Removes from the highest selected index downward so that earlier removals do not shift
        // rows still to be removed. For example, with rows 1 and 3 selected, removing row 1 first
        // would move the old row 3 to index 2.
        for (int i = rows.length - 1; i >= 0; i--) {
            model.removeRow(rows[i]);
        }
        // Refreshes the action state now that the removed rows are no longer selected.
        setRowActionEnablings();
    }

    // Toolbar actions

    private class InsertRowAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private final String defaultRow;

        private InsertRowAction() {
            super();
            putValue(
                    SHORT_DESCRIPTION,
                    ifcPlugin.getResources().getString("IfcPluginSettingsPanel.InsertRowAction.DESCRIPTION"));
            putValue(
                    SMALL_ICON,
                    Icons.getIcon("/icons/table_controls/row_insert_before_16x16.png"));
            // Placeholder text placed in every new row, for the user to edit.
            defaultRow = ifcPlugin.getResources().getString("IfcPluginSettingsPanel.DEFAULT_ROW");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            DefaultTableModel model = (DefaultTableModel) getTable().getModel();
            // The new row goes before the selected row; with no selection getSelectedRow gives -1,
            // so the row is appended. For example, with 3 rows and row 1 selected the row is
            // inserted at 1, and with no selection at 3.
            int index = getTable().getSelectedRow();
            int maxIndex = getTable().getRowCount();
            if (index < 0 || index >= maxIndex) {
                index = maxIndex;
            }
            Vector<String> newRow = new Vector<String>();
            newRow.add(defaultRow);
            model.insertRow(index, newRow);
            // Selecting the new row enables delete and makes the inserted placeholder easy to find
            // and edit.
            getTable().getSelectionModel().setSelectionInterval(index, index);
            setRowActionEnablings();
        }
    }

    private class DeleteRowAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private DeleteRowAction() {
            super();
            putValue(
                    SHORT_DESCRIPTION,
                    ifcPlugin.getResources().getString("IfcPluginSettingsPanel.DeleteRowAction.DESCRIPTION"));
            putValue(
                    SMALL_ICON,
                    Icons.getIcon("/icons/table_controls/row_delete_16x16.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeSelectedRows();
        }
    }
}
