/*
 * Lets the user pick one wall classification from a sorted combo box and build a one-column table
 * of its classification names, then acts as an entity filter that keeps elements whose names match
 * a table row. The names chosen for each classification live in a static map shared by every
 * instance and keyed by classification name. Add, remove and OK write into that map, and cancel
 * restores the snapshot taken when the dialog was constructed. getCustomComponent must run before
 * the actions are used, because it loads the last-used classification from user preferences and
 * only then creates the remove action. getElements runs the current model's findAll with this
 * dialog as the filter.
 */
package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.EntityListCellRenderer;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

final class ClassificationDialog
    extends OkCancelDialog
    implements EntityFilterInterface {
    private static final long serialVersionUID = 1L;

    private static final CompartmentationPlugin plugin = CompartmentationPlugin.getInstance();

    /**
     * Outlives each dialog: the key is Classification.getName(), and the value is the first-column
     * cell of each table row at the last save, held in a fresh array so later table edits do not
     * change it until it is saved again.
     */
    private static final HashMap<String, Object[]> classificationMap = new HashMap<String, Object[]>();

    /**
     * Overwrites any earlier entry for the same name. Example: rows [[a],[b]] become name -> [a,
     * b]; an empty table stores an empty array, not null.
     */
    private static void addClassificationToMap(Classification classification,
                                               Vector<Vector<Object>> data) {
        Object[] values = new Object[data.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = data.get(i).get(0);
        }
        classificationMap.put(classification.getName(), values);
    }

    /**
     * Returns null when nothing was stored for this name, which setValuesToTable treats as an
     * empty table.
     */
    private static Object[] getClassificationFromMap(Classification classification) {
        return classificationMap.get(classification.getName());
    }

    private final class AddAction extends AbstractSafAction {
        private static final long serialVersionUID = 1L;

        private AddAction() {
            super("ClassificationDialog.AddAction", plugin.getResources(), 1);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e) {
            // With no classification selected the table is left alone, but the remove action's
            // enabled state is still refreshed.
            Classification c = getClassification();
            if (c != null) {
                SelectionDialog dialog = new SelectionDialog();
                dialog.setValues(c.getAllClassifications());
                Ui.centerInContainer(dialog, ClassificationDialog.this);
                dialog.setVisible(true);
                // Rows are added only when the selection dialog returns OK_BUTTON.
                if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                    for (Object obj : dialog.getSelection()) {
                        Vector<Object> row = new Vector<Object>();
                        row.add(obj);
                        tableModel.addRow(row);
                    }
                }
                // Saved whichever button closed the selection dialog; after a cancel the map just
                // receives the unchanged rows.
                addClassificationToMap(c, (Vector) tableModel.getDataVector());
            }
            // removeAction is only created in getCustomComponent, so this relies on the dialog UI
            // having been built.
            removeAction.setEnabled(tableModel.getRowCount() > 0);
        }
    }

    private final class RemoveAction extends AbstractSafAction {
        private static final long serialVersionUID = 1L;

        private RemoveAction() {
            super("ClassificationDialog.RemoveAction", plugin.getResources(), 1);
            // Constructed after getCustomComponent has loaded the stored rows, so the initial
            // enabled state matches them.
            setEnabled(tableModel.getRowCount() > 0);
        }

        @Override
        public void performAction(ActionEvent e) {
            int[] selectedRows = table.getSelectedRows();
            if (tableModel.getRowCount() > 0) {
                if (selectedRows.length > 0) {
                    // Removes from the highest index down so the lower indices stay valid: a
                    // selection of [1, 3] removes row 3 and then row 1, whereas removing row 1
                    // first would shift the old row 3 to index 2.
                    for (int i = selectedRows.length - 1; i >= 0; i--) {
                        tableModel.removeRow(selectedRows[i]);
                    }
                } else {
                    // With nothing selected the last row goes, so repeated Delete presses empty
                    // the table from the bottom.
                    tableModel.removeRow(tableModel.getRowCount() - 1);
                }
                final Classification c = getClassification();
                if (c != null) {
                    // Writes the new rows straight into the shared map; only cancelPressed undoes
                    // this.
                    addClassificationToMap(c, (Vector) tableModel.getDataVector());
                }
                setEnabled(tableModel.getRowCount() > 0);
            }
        }
    }

    private final JComboBox comboBox = new JComboBox();
    /**
     * Starts with zero rows and one column; each row holds a single classification name.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(0, 1);
    private final SafTable table = new SafTable(tableModel);
    /**
     * Null until getCustomComponent runs, where it is created after the table is loaded so its
     * enabled state reflects the stored rows.
     */
    private RemoveAction removeAction;
    private final AddAction addAction = new AddAction();

    private final String helpText;
    /**
     * Snapshot of the shared map at construction, which cancelPressed uses to discard the changes
     * made in this dialog.
     */
    private final HashMap<String, Object[]> originalClassificationMap = new HashMap<String, Object[]>(
        classificationMap);

    public ClassificationDialog(String title, String helpText) {
        super(title);
        this.helpText = helpText;
        initialize();
    }

    @Override
    protected JComponent getCustomComponent() {
        JPanel panel = new JPanel(new GridBagLayout());
        table.setTableHeader(null);
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    // Delete reuses the remove action, so it removes the selected rows, or the
                    // last row when none is selected.
                    removeAction.actionPerformed(null);
                }
            }
        });

        Collection<Classification> all = CompartmentationPlugin.getWallClassifications();
        Classification[] classifications = all.toArray(new Classification[all.size()]);
        Arrays.sort(classifications, Classification.COMPARATOR);
        comboBox.setModel(new DefaultComboBoxModel<Classification>(classifications));
        comboBox.setRenderer(new ClassificationRenderer());
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // JComboBox reports a deselect and a select event for each change, and both read
                // the current selection, so the table always ends up showing the stored names of
                // the newly selected classification.
                Classification selectedClassification = (Classification) comboBox.getSelectedItem();
                if (selectedClassification != null) {
                    setValuesToTable(
                        ClassificationDialog.getClassificationFromMap(selectedClassification));
                }
            }
        });

        // Restores the classification saved by okPressed. A missing, empty or unknown name leaves
        // the combo box's default selection with an empty table, because the item listener was
        // added after the model was set.
        String previousClassification = plugin.getUserPref().get("last-used-classification", null);
        if (previousClassification != null && previousClassification.length() > 0) {
            Classification classification = ClassificationPlugin
                .getInstance()
                .getClassification(previousClassification);
            if (classification != null) {
                comboBox.setSelectedItem(classification);
                setValuesToTable(getClassificationFromMap(classification));
            }
        }

        removeAction = new RemoveAction();

        // Grid: row 0 holds the help text across two columns; row 1 the label and the combo box,
        // which takes the extra width; row 2 the names label; rows 3 and 4 the table, spanning two
        // columns and two rows, with Add and Remove stacked beside it in column 2.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = 2;
        panel.add(new JLabel(helpText), gbc);

        gbc.gridy++;
        gbc.insets.top = 15;
        gbc.gridwidth = 1;
        panel.add(new JLabel(plugin.getString("ClassificationDialog.Classification")), gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets.left = 10;
        gbc.fill = GridBagConstraints.BOTH;
        Ui.setPreferredWidth(comboBox, 300);
        panel.add(comboBox, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.gridwidth = 2;
        gbc.insets.left = 0;
        gbc.insets.top = 10;
        panel.add(new JLabel(plugin.getString("ClassificationDialog.ClassificationNames")), gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1;
        gbc.weightx = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(Ui.createScrollPane(table, 8), gbc);

        gbc.gridx = 2;
        gbc.weighty = 0;
        gbc.weightx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(10, 5, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        ToolBarButton addButton = new ToolBarButton(addAction);
        addButton.setBorderPainted(true);
        panel.add(addButton, gbc);

        gbc.gridy++;
        // Giving Remove's row the spare height keeps both northwest-anchored buttons at the top,
        // next to the table.
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        ToolBarButton removeButton = new ToolBarButton(removeAction);
        removeButton.setBorderPainted(true);
        panel.add(removeButton, gbc);

        return panel;
    }

    private Classification getClassification() {
        return (Classification) comboBox.getSelectedItem();
    }

    /**
     * Returns true if the given element is classified with the current
     * classification and if its name is in the current table.
     */
    @Override
    public boolean accept(Entity entity) {
        // No classification, a rejecting classification filter, null names or an empty table all
        // give false. Otherwise the result is true as soon as Operators.MATCHES accepts any pair
        // of an entity name and a table cell, trying every name against every row.
        Classification c = getClassification();
        if (c != null) {
            if (c.getFilter().accept(entity)) {
                String[] names = c.getClassifications(entity);
                if (names != null) {
                    for (String name : names) {
                        int rowCount = table.getRowCount();
                        for (int row = 0; row < rowCount; row++) {
                            if (Operators.MATCHES.accept(name, table.getValueAt(row, 0))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    SElement[] getElements() {
        Classification c = getClassification();
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // Returns an empty array instead of searching when there is no current model, no selected
        // classification or an empty table; otherwise findAll consults accept for the elements it
        // checks.
        if (model != null && c != null && table.getRowCount() > 0) {
            return model.findAll(SElement.class, this);
        }
        return new SElement[0];
    }

    /**
     * Picker listing every value of the selected classification; AddAction reads getButton and
     * getSelection once setVisible returns.
     */
    private final class SelectionDialog extends OkCancelDialog {
        private static final long serialVersionUID = 1L;
        private JList valueList = null;

        private SelectionDialog() {
            super(ClassificationDialog.this,
                  (String) addAction.getValue("ShortDescription"));
            initialize();
        }

        @Override
        protected JComponent getCustomComponent() {
            return new JScrollPane(getValueList());
        }

        private JList getValueList() {
            if (valueList == null) {
                valueList = new JList();
                // The fixed row height is taken from a one-letter label, so each row is one text
                // line high without measuring every value.
                valueList.setFixedCellHeight((int) new JLabel("M").getPreferredSize().getHeight());
                // Multiple-interval selection lets several names be added to the table in one
                // step.
                valueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                valueList.setCellRenderer(new EntityListCellRenderer());
            }
            return valueList;
        }

        private void setValues(String... values) {
            Vector<Object> vector = new Vector<Object>();
            Collections.addAll(vector, values);
            getValueList().setListData(vector);
        }

        private Object[] getSelection() {
            return getValueList().getSelectedValues();
        }
    }

    @Override
    protected void okPressed() {
        // Stores the classification in preferences and the table rows in the map before the base
        // class handles OK.
        final Classification classification = (Classification) comboBox.getSelectedItem();
        if (classification != null) {
            saveLatestClassificationToPref(classification);
            addClassificationToMap(classification, (Vector) tableModel.getDataVector());
        }
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        // Replaces the whole shared map with the snapshot taken at construction, undoing every add
        // and remove saved while this dialog was open, for all classifications.
        classificationMap.clear();
        classificationMap.putAll(originalClassificationMap);
        super.cancelPressed();
    }

    private final class ClassificationRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            if (value instanceof Classification) {
                value = ((Classification) value).getLocalizedName();
                // An empty localized name is replaced by a space so the row does not collapse to
                // zero height.
                if ("".equals(value)) {
                    value = " ";
                }
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    private void saveLatestClassificationToPref(Classification classification) {
        String key = "last-used-classification";
        // A null classification drops the key so the next dialog starts without a preselection;
        // okPressed only passes a non-null one.
        if (classification == null) {
            plugin.getUserPref().remove(key);
        } else {
            plugin.getUserPref().put(key, classification.getName());
        }
    }

    private void setValuesToTable(Object[] values) {
        // Edits the data vector directly and fires one table-changed event instead of one per row;
        // null values leave the table empty.
        tableModel.getDataVector().removeAllElements();
        if (values != null) {
            for (Object value : values) {
                Vector<Object> row = new Vector<Object>(1);
                row.add(value);
                tableModel.getDataVector().add(row);
            }
        }
        tableModel.fireTableDataChanged();
    }
}
