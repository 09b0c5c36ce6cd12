/*
 * Shows the filter rows of a table in one card and an empty card when no model is loaded. The
 * table model's filters vector is the shared state: row editing, file saving and loading, the
 * TotalFilter used for basket operations and the value renderer all work on it. Basket and save
 * operations first commit the open cell editor so a value still being edited is included. Actions
 * are created on first use, and their enabled state is recomputed by setButtonsEnabled after the
 * rows change. Filters are written and read with Java object serialization of the whole vector,
 * and reading passes through an object input filter.
 */
package com.renlerex.saf.plugins.filteringplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter.FilterState;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.filteringplugin.FilteringView;
import com.renlerex.saf.plugins.filteringplugin.FilteringViewTableModel;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;
import com.renlerex.saf.plugins.filteringplugin.actions.AddFilterAction;
import com.renlerex.saf.plugins.filteringplugin.actions.AddFilterToSelectionAction;
import com.renlerex.saf.plugins.filteringplugin.actions.OpenFilterAction;
import com.renlerex.saf.plugins.filteringplugin.actions.RemoveFilterAction;
import com.renlerex.saf.plugins.filteringplugin.actions.RemoveFilterFromSelectionAction;
import com.renlerex.saf.plugins.filteringplugin.actions.SaveFilterAsAction;
import com.renlerex.saf.plugins.filteringplugin.actions.SetFilterToSelectionAction;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAF viewer filtering view panel.
 */
public final class FilteringViewPanel extends ViewPanel implements FilterPanelInterface {

    private static final long serialVersionUID = 1L;
    /**
     * Extension used by fileTypeFilter to limit the file choosers to filter files.
     */
    private static final String FILE_EXTENSION = "filter";
    /**
     * Created together with the table in getFilterTable; the constructor reaches that method
     * through getJScrollPane, so it is set once construction finishes.
     */
    private FilteringViewTableModel model = null;
    private SafTable filterTable = null;
    private JScrollPane jScrollPane = null;
    private AddFilterAction addFilterAction = null;
    private RemoveFilterAction removeFilterAction = null;
    /**
     * Field initializers run before the constructor body, so the listener exists when
     * getFilterTable registers it.
     */
    private ListSelectionListener selectionListener = new FilterTableSelectionListener();
    private AddFilterToSelectionAction addToSelectionAction = null;
    private RemoveFilterFromSelectionAction removeFromSelectionAction = null;
    private SetFilterToSelectionAction setSelectionAction = null;
    private SaveFilterAsAction saveFilterAsAction = null;
    private OpenFilterAction openFilterAction = null;
    private ResourceBundle res = FilteringPlugin.getInstance().getResources();

    private final FileTypeFilter fileTypeFilter = new FileTypeFilter(FILE_EXTENSION);


    public FileTypeFilter getFileTypeFilter() {
        return fileTypeFilter;
    }

    private static final Logger LOG = LoggerFactory.getLogger(FilteringViewPanel.class);

    private static final String SAVE = "save";
    public static final String OPEN = "open";

    public FilteringViewPanel(FilteringView view) {
        super(view);

        fileTypeFilter.setDescription(res.getString("Filter"));

        // These card names must match those passed to showCard in updateFilters.
        addCard(getEmptyPanel(), "NO_MODEL");
        addCard(getJScrollPane(), "MODEL");
    }

    public SafTable getFilterTable() {
        // Builds the model and the table together on the first call, so later calls return the
        // same table bound to the same model.
        if (filterTable == null) {
            model = new FilteringViewTableModel();
            filterTable = new SafTable(model) {
                private static final long serialVersionUID = 1L;

                @Override
                public TableCellEditor getCellEditor(int row, int column) {
                    // value column: the editor depends on the row's property, class and operator
                    if (column == 4) {
                        // Column 2 holds the row's property reference, column 1 its class and
                        // column 3 its operator; the property reference chooses a value editor
                        // that fits that class and operator.
                        final PropertyReference ref =
                                (PropertyReference) getValueAt(row, 2);
                        final Class clazz = (Class) getValueAt(row, 1);
                        final OperatorInterface operator = (OperatorInterface) getValueAt(row, 3);
                        return ref.getTableCellEditor(clazz, operator);
                    } else {
                        return super.getCellEditor(row, column);
                    }
                }
            };
            // Selection changes only control whether the remove action is enabled; see
            // FilterTableSelectionListener.
            filterTable.getSelectionModel().addListSelectionListener(selectionListener);
            final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
            // renderers
            filterTable.setDefaultRenderer(Class.class, Ui.getClassTableCellRenderer());
            // Columns whose class has no renderer of its own fall back to VALUE_CELL_RENDERER,
            // which delegates to the row's property reference.
            filterTable.setDefaultRenderer(Object.class, VALUE_CELL_RENDERER);
            filterTable.setDefaultRenderer(PropertyReference.class, defaultRenderer);
            filterTable.setDefaultRenderer(OperatorInterface.class, defaultRenderer);
            filterTable.setDefaultRenderer(FilterState.class, new StateCellRenderer());

            //cell editors
            filterTable.setDefaultEditor(Class.class, new ComboBoxPanelCellEditor(BuildingIndustryDomains.getAllDomains(), true, false));
            // This editor takes the entity class from column 1 of the edited row.
            filterTable.setDefaultEditor(PropertyReference.class, PROPERTY_CELL_EDITOR);
            filterTable.setDefaultEditor(OperatorInterface.class, OPERATOR_CELL_EDITOR);
            // The combo box passed in is filled with every FilterState value by the editor itself.
            filterTable.setDefaultEditor(FilterState.class,new StateComboboxRenderer(new JComboBox()));



        }
        return filterTable;
    }

    public FilteringViewTableModel getModel() {
        return model;
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = Ui.createScrollPane(getFilterTable(), -1, false);
        }
        return jScrollPane;
    }

    public EntityFilterInterface getFilter() {
        // A new TotalFilter is built from the model's filters on every call, so it reflects the
        // rows as they are at that moment.
        return new TotalFilter(model.filters);
    }

    public Action getAddToSelectionAction() {
        if (addToSelectionAction == null) {
            // Each action is created once and kept, so enabled changes made in setButtonsEnabled
            // apply to the same instance the user interface holds.
            addToSelectionAction = new AddFilterToSelectionAction(this);
        }
        return addToSelectionAction;
    }

    public Action getRemoveFromSelectionAction() {
        if (removeFromSelectionAction == null) {
            removeFromSelectionAction = new RemoveFilterFromSelectionAction(this);
        }
        return removeFromSelectionAction;
    }

    public Action getSetSelectionAction() {
        if (setSelectionAction == null) {
            setSelectionAction = new SetFilterToSelectionAction(this);
        }
        return setSelectionAction;
    }

    public Action getSaveFilterAsAction() {
        if (saveFilterAsAction == null) {
            saveFilterAsAction = new SaveFilterAsAction(this);
        }
        return saveFilterAsAction;
    }

    public Action getOpenFilterAction() {
        if (openFilterAction == null) {
            openFilterAction = new OpenFilterAction(this);
        }
        return openFilterAction;
    }

    public int getFilterCount() {
        return model.filters.size();
    }

    public Action getAddFilterAction() {
        if (addFilterAction == null) {
            addFilterAction = new AddFilterAction(this);
        }
        return addFilterAction;
    }

    public RemoveFilterAction getRemoveFilterAction() {
        if (removeFilterAction == null) {
            removeFilterAction = new RemoveFilterAction(this);
        }
        return removeFilterAction;
    }


    public void removeFilterRow() {
        // getSelectedRows returns indices in ascending order; deleting from the highest index down
        // keeps the lower ones valid. For selected rows [1, 3], row 3 is removed and then row 1;
        // in ascending order, removing 1 first would shift the old row 4 to index 3 and delete it
        // instead.
        final int[] rows = filterTable.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) {
            final int row = rows[i];
            model.filters.remove(row);
            model.fireTableRowsDeleted(row, row);
        }
        // Removing rows can drop the last filter that is not ignored, so the basket actions are
        // re-evaluated.
        setButtonsEnabled();
    }


    public void addFilterRow() {
        FilteringUtils.addFilter(getModel());
        // A new row can change whether any filter is active, so enablement is recomputed.
        setButtonsEnabled();
    }



    public void addToSelectionBasket() {
        // Commits first so a value still in the editor is part of the filter sent to the basket.
        commitCellEditor();
        FilteringUtils.addToSelectionBasket(getFilter());
    }

    public void saveFilterToFile() {
        final File filterFile =
                Ui.getFile(
                        this,
                        FilteringPlugin.getInstance().getLatestFilterFolder(),
                        res.getString("FilteringViewPanel.SaveAs.Title"),
                        new FileTypeFilter[] {fileTypeFilter},
                        JFileChooser.SAVE_DIALOG);

        // A null file means the dialog was cancelled, and nothing is written.
        if (filterFile == null) {
            return;
        }

        try {
            // The folder is remembered before writing, so it is kept even if the write then fails.
            FilteringPlugin.getInstance().setLatestFilterFolder(filterFile);
            // Commits the open edit so the value being typed is serialized with its row.
            commitCellEditor();
            // Both streams are closed by try-with-resources, and the whole filters vector is
            // written as one object.
            try (FileOutputStream fos = new FileOutputStream(filterFile);
                    ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(model.filters);
            }
        } catch (IOException e1) {
            // Any IO failure is reported through a dialog keyed by SAVE instead of being thrown.
            FilteringUtils.showMessageDialog(SAVE, e1, filterFile, LOG);
        }
    }

    public void setFiltersToSelectionBasket() {
        commitCellEditor();
        FilteringUtils.setFiltersToSelectionBasket(getFilter());
    }

    public void removeFromSelectionBasket() {
        commitCellEditor();
        FilteringUtils.removeFromSelectionBasket(getFilter());

    }

    public void openFilterFile() {
        final String title = res.getString("FilteringViewPanel.ChooseFile.Title");
        SafOpenDialog openDialog =
                new SafOpenDialog(this, title, ResourceType.Filter.name(), fileTypeFilter);

        // The dialog opens in the plugin's filter folder.
        final File dir = FilteringPlugin.getInstance().getFilterFolder();
        openDialog.setDefaultDirectory(dir);

        if (openDialog.showOpenDialog() == JFileChooser.APPROVE_OPTION) {
            Resource resource = openDialog.getSelectedResource();
            // No resource selected even after approval means nothing is loaded.
            if (resource != null) {
                openFilter(resource);
            }

        }
    }

    public void openFilter(Resource resource) {
        // Declared outside the try so the finally block can close it whatever happens.
        InputStream is = null;
        try {
            is = resource.getInputStream();
            // In a viewer session the stream is opened and closed but nothing is read, so the
            // table is left as it was.
            if (!Session.isViewer()) {
                try {
                    ObjectInputStream ois = new ObjectInputStream(is);
                    // The filter is set before readObject so it applies to every object read from
                    // the stream.
                    ois.setObjectInputFilter(FilteringUtils.FILTER_FILE_CLASSES);
                    // Ends any open edit before the rows are replaced, so no editor stays open
                    // over a row that is about to change.
                    commitCellEditor();
                    @SuppressWarnings("unchecked")
                    final Vector<ClassAndPropertyFilter> filters =
                            (Vector<ClassAndPropertyFilter>) ois.readObject();
                    // The vector is cleared only after readObject succeeds, so a failed read
                    // leaves the current filters untouched; refilling the same vector keeps the
                    // model's reference to it.
                    model.filters.clear();
                    model.filters.addAll(filters);
                    // All rows changed at once, so the whole table is refreshed rather than single
                    // rows.
                    model.fireTableDataChanged();
                    setButtonsEnabled();
                } catch (Exception e1) {
                    FilteringUtils.showMessageDialog(OPEN, e1, FilteringUtils.getResourceFile(resource), LOG);
                }
            }
        } catch (Exception e1) {
            FilteringUtils.showMessageDialog(OPEN, e1, FilteringUtils.getResourceFile(resource), LOG);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e1) {
                // A failure while closing is also reported through the OPEN dialog rather than
                // thrown.
                FilteringUtils.showMessageDialog(OPEN, e1, FilteringUtils.getResourceFile(resource), LOG);
            }
        }
    }

    public void setButtonsEnabled() {
        // Without a current product model every action handled here is disabled.
        final boolean pm = ProductModelHandlingPlugin.getInstance().getCurrentModel() != null;
        boolean enabledFilters = false;
        if (pm) {
            // Stops at the first filter not in the ignore state. For example, states [ignore,
            // ignore] give false and disable the basket actions, while [ignore, any other state]
            // gives true.
            for(Iterator<?> iter = getModel().getFilters().iterator(); iter.hasNext(); ) {
                ClassAndPropertyFilter filter = (ClassAndPropertyFilter)iter.next();
                enabledFilters |= filter.getFilterState() != FilterState.ignore;
                if (enabledFilters) break;
            }
        }

        // Save, open and add need only a model; the three basket actions also need an active
        // filter. The remove-row action is set by the selection listener instead.
        getSaveFilterAsAction().setEnabled(pm);
        getOpenFilterAction().setEnabled(pm);
        getSetSelectionAction().setEnabled(pm && enabledFilters);
        getAddToSelectionAction().setEnabled(pm && enabledFilters);
        getRemoveFromSelectionAction().setEnabled(pm && enabledFilters);
        getAddFilterAction().setEnabled(pm);

    }

    /**
     * An instance field initializer, so it is assigned before the constructor body calls
     * getFilterTable.
     */
    private TableCellRenderer VALUE_CELL_RENDERER = new DefaultTableCellRenderer() {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // The row index is used directly as an index into model.filters.
            final ClassAndPropertyFilter filter = model.filters.get(row);
            final PropertyReference ref = filter.getPropertyReference();
            if (ref == null) {
                // A row without a property renders a null value, which shows an empty cell.
                return super.getTableCellRendererComponent(table,
                        null,
                        isSelected,
                        hasFocus,
                        row,
                        column);
            } else {
                // The row's property reference decides how the value is shown.
                return filter.getPropertyReference().getTableCellRendererComponent(table,
                        value,
                        isSelected,
                        hasFocus,
                        row,
                        column);
            }
        }

    };

    private final TableCellEditor OPERATOR_CELL_EDITOR =
            new DefaultCellEditor(new JComboBox()) {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTableCellEditorComponent(JTable table,
                        Object value,
                        boolean isSelected,
                        int row,
                        int column) {
                    // One combo box is shared by every row; its model is replaced each time
                    // editing starts.
                    final JComboBox cb = (JComboBox) getComponent();
                    final PropertyReference ref = (PropertyReference) table.getValueAt(row, 2);
                    // the operators come from the chosen property,
                    // without a property the list is empty
                    Object[] operators = ref != null ? ref.getOperators() : new Object[0];
                    // Built from the property in column 2 of the row being edited, so each row
                    // only offers the operators of its own property.
                    cb.setModel(new DefaultComboBoxModel(operators));
                    return super.getTableCellEditorComponent(table,
                            value,
                            isSelected,
                            row,
                            column);
                }
            };

    private final class StateCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            FilterState state  = (FilterState)value;
            // The cell shows the tooltip of the state it displays.
            setToolTipText(state.getTooltipText());
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Despite its name this is the state column's editor; its list renderer sets the popup's
     * tooltip to the tooltip of each state it renders.
     */
    private final class StateComboboxRenderer extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;

        private StateComboboxRenderer(JComboBox comboBox) {
            super(comboBox);
            comboBox.setModel(new DefaultComboBoxModel(FilterState.values()));
            comboBox.setRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    FilterState state  = (FilterState)value;
                    list.setToolTipText(state.getTooltipText());

                    return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            JComboBox cb = (JComboBox) getComponent();
            // A fresh model with every FilterState value is set each time editing starts, before
            // super selects the cell's current value.
            cb.setModel(new DefaultComboBoxModel(FilterState.values()));

            FilterState state  = (FilterState)value;
            // The closed combo shows the tooltip of the value being edited.
            cb.setToolTipText(state.getTooltipText());
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    private final TableCellEditor PROPERTY_CELL_EDITOR = new PropertyComboBoxPanelCellEditor() {
        private static final long serialVersionUID = 1L;

        @Override
        protected Class<? extends Entity> getEntityClass(JTable table,
                int row,
                int column) {
            // Column 1 holds the row's class, which this editor passes on as the entity class.
            return (Class<? extends Entity>) table.getValueAt(row, 1);
        }
    };


    public void commitCellEditor() {
        // JTable returns null when no cell is being edited, and then there is nothing to commit.
        final TableCellEditor editor = getFilterTable().getCellEditor();
        if (editor != null) {
            // Stopping the edit writes the editor's value into the table model before the filters
            // are read.
            editor.stopCellEditing();
        }
    }

    public void updateFilters() {
        // Uses the same card names registered in the constructor.
        showCard(ProductModelHandlingPlugin.getInstance().isModel() ? "MODEL" : "NO_MODEL");

        for(Iterator iter = model.filters.iterator(); iter.hasNext(); ) {
            ClassAndPropertyFilter filter = (ClassAndPropertyFilter)iter.next();
            // Every row is refreshed, whether or not its state is ignore.
            filter.refreshTargetValue();
        }
    }

    private class FilterTableSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(final ListSelectionEvent e) {
            // Removing is possible only while at least one row is selected.
            final boolean selectedRows = getFilterTable().getSelectedRowCount() > 0;
            getRemoveFilterAction().setEnabled(selectedRows);
        }
    }
}
