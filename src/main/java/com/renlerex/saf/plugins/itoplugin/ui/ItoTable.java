/*
 * Shows the rows and columns of an ItoSettings in a Swing table and turns mouse and selection
 * events into edits, zooming and 3D visualization. The table keeps one ItoTableModel for its whole
 * life, and update swaps the settings held inside it. The mouse handlers and the selection
 * listener do nothing while settings are missing or out of sync. mousePressed records the pressed
 * row and column, and the click, release and column-editing code later read those values, so a
 * press has to come first. Visualization takes two steps: visualize(boolean, boolean) stores two
 * flags, and visualize(VisualizationInterface) reads them when the visualizer draws this table.
 */
package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SHasGeometry;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.ui.ItemTableCellRenderer;
import com.renlerex.sae.ui.ExcelAdapter;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.javascript.JavaScriptUtils;
import com.renlerex.saf.core.ui.BooleanTableCellRenderer;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentVisualizationTask;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoRow;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.ui.MaterialSettingDialog;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ui.MaterialTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

final class ItoTable
    extends SafTable
    implements ListSelectionListener, MouseMotionListener, Visualizable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Never replaced, so renderers, editors and the clipboard adapter all work on this same model
     * while its settings change.
     */
    private final ItoTableModel tableModel = new ItoTableModel();
    private final ItoExcelAdapter clipboardAdapter;
    private final ItoPanel itoPanel;
    
    /**
     * Comes from columnAtPoint, so it is -1 when the press lands outside every column. editColumn
     * also overwrites it.
     */
    private int pressedColumnIndex = 0;
    private int pressedRowIndex = 0;
    /**
     * Set by mouseDragged, which is registered only on the table header. mouseReleased clears it
     * after handling the column move.
     */
    private boolean isDragged = false;
    
    ItoTable(ItoPanel itoPanel) {
        super(null, -1);
        this.itoPanel = itoPanel;
        
        // ItoTableModel reports each column's class from its ItoColumn, so these renderers are
        // picked per column type.
        setModel(tableModel);
        setDefaultRenderer(Boolean.class, new BooleanTableCellRenderer());
        setDefaultRenderer(BuildingIndustryDomains.class, Ui.getDomainTableCellRenderer());
        setDefaultRenderer(Entity.class, new ItemTableCellRenderer());
        setDefaultRenderer(MaterialInfo.class, new MaterialTableCellRenderer());
        setDefaultRenderer(Class.class, Ui.getClassTableCellRenderer());
        
        DateFormat df = UnitSettingPlugin.getInstance().getDateFormat();
        setDefaultRenderer(DateFormat.class, new FormattedTableCellRenderer(df));
        
        // One adapter serves both the table body and the header, so its handlers tell them apart
        // by e.getSource().
        ItoMouseAdapter mouseAdapter = new ItoMouseAdapter();
        addMouseListener(mouseAdapter);
        getTableHeader().addMouseListener(mouseAdapter);
        getTableHeader().addMouseMotionListener(this);
        
        setColumnSelectionAllowed(true);
        clipboardAdapter = new ItoExcelAdapter(this);
    }
    
    /**
     * A mouse adapter for the ItoTable.
     */
    private final class ItoMouseAdapter extends PopupMenuListener {
        
        @Override
        public void mouseClicked(MouseEvent e) {
            ItoSettings settings = getSettings();
            if (settings == null || !settings.isInSync()) {
                return;
            }
            // A left double-click on the header opens the column dialog for the column found at
            // press time. Any other double-click first tries the material editor and zooms only
            // when no material cell was edited.
            if (e.getSource() == getTableHeader() &&
                SwingUtilities.isLeftMouseButton(e) &&
                e.getClickCount() == 2) {
                editColumn(pressedColumnIndex);
            } else if (e.getClickCount() == 2) {
                boolean edited = editCell(e);
                if (!edited) {
                    zoom();
                }
            }
            // On the body, a double-click or multi-select click opens a Hyperlink cell value. It
            // reads the indices recorded at press time, not the click point.
            if (e.getSource() != getTableHeader() &&
                (e.getClickCount() == 2 || Utils.isMultiSelectEvent(e)) &
                    (pressedRowIndex != -1) & (pressedColumnIndex != -1)) {
                Object value = getValueAt(pressedRowIndex, pressedColumnIndex);
                if (value instanceof Hyperlink) {
                    Hyperlink hyperlink = (Hyperlink) value;
                    try {
                        // A failed open is swallowed so it cannot escape the event handler.
                        hyperlink.open();
                    } catch (Exception ex) {
                        // ignore failures to open the link
                    }
                }
            }
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            ItoSettings settings = getSettings();
            if (settings == null || !settings.isInSync()) {
                return;
            }
            Point p = e.getPoint();
            // Recorded before delegating to super, so the click and release handlers that follow
            // see this press.
            pressedRowIndex = rowAtPoint(p);
            pressedColumnIndex = columnAtPoint(p);
            super.mousePressed(e);
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
            ItoSettings settings = getSettings();
            if (settings == null || !settings.isInSync()) {
                return;
            }
            if (isDragged) {
                int releasedColumnIndex = columnAtPoint(e.getPoint());
                // A header drag moves the column in the settings from its pressed index to its
                // released index. Viewer sessions cannot reorder, but the drag flag is still
                // reset.
                if (pressedColumnIndex != releasedColumnIndex && !Session.isViewer()) {
                    settings.moveColumn(pressedColumnIndex, releasedColumnIndex);
                }
                isDragged = false;
            }
            super.mouseReleased(e);
        }
        
        @Override
        public void showPopup(MouseEvent e) {
            // Builds a new popup for each request, bound to this table.
            new ItoPopupMenu(ItoTable.this).showPopup(e);
        }
    }
    
    /**
     * Returns true when the double-click hit a material cell in an editable column, even if the
     * dialog was cancelled, so mouseClicked skips the zoom. Viewer sessions and all other cells
     * return false, which leads to a zoom.
     */
    private boolean editCell(MouseEvent e) {
        if (Session.isViewer()) {
            return false;
        }
        int column = columnAtPoint(e.getPoint());
        int row = rowAtPoint(e.getPoint());
        TableModel tm = getModel();
        if (column >= 0 && row >= 0 &&
            tm.getColumnClass(column) == MaterialInfo.class &&
            getSettings().getColumn(column).isEditable()) {
            // in case of a material, show material editor
            MaterialInfo material = (MaterialInfo) tm.getValueAt(row, column);
            MaterialSettingDialog dialog =
                    Java3dPlugin.getInstance().getMaterialSettingDialog();
            dialog.setMaterialInfo(material);
            Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
            dialog.setVisible(true);
            // Only OK_BUTTON applies the change. Cancelling still returns true.
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                material = dialog.getMaterialInfo();
                // Goes through ItoTableModel.setValueAt, which checks the range and lets a
                // CustomColorColumn apply the material.
                tm.setValueAt(material, row, column);
                // The model fires a full data change, which makes JTable clear its selection, so
                // the edited row is selected again.
                getSelectionModel().setSelectionInterval(row, row);
            }
            return true;
        }
        return false;
    }
    
    /**
     * The parameter is copied into the field so that newColumn inserts at this same position when
     * no ItoColumn is found here. Scripted columns open only when JavaScript editing is enabled.
     */
    void editColumn(final int pressedColumnIndex) {
        if (Session.isViewer()) {
            return;
        }
        this.pressedColumnIndex = pressedColumnIndex;
        ItoColumn column = getSettings().getColumn(pressedColumnIndex);
        if (column != null) {
            // Do not allow opening scripted columns without the flag
            if (column.isScripted() && !JavaScriptUtils.isJavaScriptEditingEnabled()) {
                return;
            }
            ItoColumnDialog dialog = new ItoColumnDialog(column, getSettings());
            Ui.centerInContainer(dialog, ItoPlugin.getInstance().getView().getViewPanel());
            dialog.setVisible(true);
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                column = dialog.getItoColumn();
                getSettings().setColumn(pressedColumnIndex, column);
                ItoPlugin.getInstance().setModelModified(false);
            }
        } else {
            newColumn();
        }
    }
    
    /**
     * Creates a new column.
     */
    void newColumn() {
        ItoColumnDialog dialog = new ItoColumnDialog(null, getSettings());
        Ui.centerInContainer(dialog, ItoPlugin.getInstance().getView().getViewPanel());
        dialog.setVisible(true);
        if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
            ItoColumn column = dialog.getItoColumn();
            // Inserts at the last pressed column, and a -1 from a press outside all columns
            // becomes 0. For example, a press on column 3 inserts the new column before the
            // current column 3.
            getSettings().insertColumn(Math.max(0, pressedColumnIndex), column);
            ItoPlugin.getInstance().setModelModified(false);
        }
    }
    
    /**
     * Zooms to the selected rows.
     */
    void zoom() {
        ItoSettings settings = getSettings();
        if (settings != null) {
            int[] selectedRows = getSelectedRows();
            ItoVisualizationUtils.zoomItoRows(settings, selectedRows, true);
        }
    }
    
    @Override
    public void mouseDragged(MouseEvent e) {
        // Only marks the drag, and the column move is applied once the button is released.
        isDragged = true;
    }
    
    @Override
    public void mouseMoved(MouseEvent e) {}
    
    /**
     * A column's own editor, when it has one, wins over the JTable editor chosen by class. Whether
     * a cell can be edited at all is still decided by ItoTableModel.isCellEditable.
     */
    @Override
    public TableCellEditor getCellEditor(int rowIndex, int columnIndex) {
        
        ItoColumn itoColumn = tableModel.getItoColumn(columnIndex);
        
        if (itoColumn != null) {
            TableCellEditor editor = itoColumn.getTableCellEditor();
            if (editor != null) {
                return editor;
            }
        }
        return super.getCellEditor(rowIndex, columnIndex);
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Super runs first so JTable updates its own selection state before the visualization and
        // viewer react.
        super.valueChanged(e);
        // Skips intermediate events while the selection is still being dragged, and events
        // arriving while there are no settings.
        if (!e.getValueIsAdjusting() && getSettings() != null && getSettings().isInSync()) {
            int[] selectedRows = getSelectedRows();
            boolean hasSelection = selectedRows.length > 0;
            ItoPlugin.getInstance().getView().enableActions(hasSelection);
            // Redraws only the selected rows, without footprints.
            visualize(true, false);
            // With exactly one row selected, the first component of that row is shown in the
            // component viewer. Rows with no components are skipped.
            if (selectedRows.length == 1) {
                ItoRow row = getSettings().getRows()[selectedRows[0]];
                ArrayList<IComponent> components = row.getComponents();
                if (components.size() > 0) {
                    ComponentViewerPlugin.getInstance().viewComponent(components.get(0), false);
                }
            }
        }
    }
    
    /**
     * Updates the table
     */
    void update(ItoSettings settings) {
        // Fires a structure change, so JTable rebuilds its columns and header values from the
        // model before the steps below.
        tableModel.setSettings(settings);
        updateAutoResizeMode();
        if (settings != null) {
            if (!settings.isInSync()) {
                ComponentViewerPlugin.getInstance().clearView();
                // Has to run after setSettings, because the structure change recreates the header
                // values that this overwrites.
                setUnSyncTableHeaders();
            }
            // Out-of-sync settings disable the table. With null settings the enabled state is left
            // as it was.
            setEnabled(settings.isInSync());
        }
    }
    
    /**
     * Sets reset values for table headers if data is unsynced
     */
    void setUnSyncTableHeaders() {
        String unSyncResultsStr =
                ItoPlugin.getInstance().getString("Unsynchronized_Results.NAME");
        TableColumnModel tcm = getTableHeader().getColumnModel();
        // The first header shows the localized unsynchronized message and all the other headers
        // are blanked. This lasts until the next structure change.
        getTableHeader().getColumnModel().getColumn(0).setHeaderValue(unSyncResultsStr);
        for (int i = 1; i < tcm.getColumnCount(); i++) {
            getTableHeader().getColumnModel().getColumn(i).setHeaderValue("");
        }
    }
    
    /**
     * Updates the table auto resize mode to fit the panel width.
     */
    void updateAutoResizeMode() {
        int mode = AUTO_RESIZE_OFF;
        // A panel narrower than the table's preferred width keeps column widths and scrolls
        // sideways. Otherwise the columns stretch to fill the panel. For example, a 600-pixel
        // panel with an 800-pixel table gives AUTO_RESIZE_OFF.
        if (itoPanel.getWidth() < getPreferredSize().getWidth()) {
            mode = AUTO_RESIZE_OFF;
        } else {
            mode = AUTO_RESIZE_SUBSEQUENT_COLUMNS;
        }
        // The mode is set only when it changes, which avoids a needless relayout.
        if (mode != getAutoResizeMode()) {
            setAutoResizeMode(mode);
        }
    }
    
    ItoSettings getSettings() {
        return tableModel.getSettings();
    }
    
    /**
     * Returns all components in the selected rows
     */
    Collection<IComponent> getSelectedComponents() {
        // 512 is only the starting capacity. A component that appears in several selected rows is
        // added once for each of those rows.
        ArrayList<IComponent> result = new ArrayList<IComponent>(512);
        for (int rowIndex : getSelectedRows()) {
            ItoTableModel tm = (ItoTableModel) getModel();
            ArrayList<IComponent> components = tm.getRow(rowIndex).getComponents();
            result.addAll(components);
        }
        return result;
    }
    
    void visualize(boolean selectedRows, boolean footprints) {
        final ItoSettings settings = getSettings();
        if (settings != null && settings.getRows().length > 0) {
            // These flags are read by visualize(VisualizationInterface), so they must be set
            // before the table is handed to the visualizer. They keep their values until the next
            // call.
            visualizeSelected = selectedRows;
            visualizeFootprints = footprints;
            VisualizationPlugin.getInstance().getVisualizer().visualize(this);
        }
    }
    
    /**
     * The defaults draw every row without footprints.
     */
    private boolean visualizeSelected = false;
    private boolean visualizeFootprints = false;
    
    @Override
    public void visualize(VisualizationInterface v) {
        final ItoSettings settings = getSettings();
        if (settings != null && settings.getRows().length > 0) {
            // Draws either the selected row indices, resolved through the settings, or every row.
            if (visualizeSelected) {
                int[] rows = getSelectedRows();
                ItoVisualizationUtils.vizualizeItoRows(v, settings, rows, visualizeFootprints);
            } else {
                ItoRow[] rows = settings.getRows();
                ItoVisualizationUtils.vizualizeItoRows(v, rows, visualizeFootprints);
            }
        }
    }
    
    /**
     * Selects all rows which match to the selected columns and selected rows
     */
    void visualizeEqualAction() {
        // For each selected row, scans all rows and adds to the selection every row whose values
        // in all selected columns equal that row's values. For example, with rows {2} and column
        // {1} selected and "A" in column 1 of rows 0, 2 and 5, the selection grows to {0, 2, 5}.
        final ItoSettings settings = getSettings();
        int[] columns = getSelectedColumns();
        int[] rows = getSelectedRows();
        
        if (settings == null || columns.length <= 0 || rows.length <= 0) {
            return;
        }
        ListSelectionModel selectionModel = getSelectionModel();
        // Marks the selection as adjusting so valueChanged ignores the single additions made while
        // it is set.
        selectionModel.setValueIsAdjusting(true);
        
        ItoRow[] allRows = settings.getRows();
        for (int r = 0; r < rows.length; r++) {
            int rowIndex = rows[r];
            inner: for (int i = 0; i < allRows.length; i++) {
                // getSelectedRows is sorted in ascending order, which binarySearch needs. Rows
                // that are already selected are not compared.
                if (i == rowIndex || Arrays.binarySearch(rows, i) >= 0) {
                    continue inner;
                }
                boolean matches = true;
                check: for (int c = 0; c < columns.length && matches; c++) {
                    
                    int columnIndex = columns[c];
                    Object selValue = settings.getValue(rowIndex, columnIndex);
                    Object value = allRows[i].getValue(columnIndex);
                    
                    if (selValue == null) {
                        // A null selected value matches only a null value.
                        matches = (value == null) ? true : false;
                        continue check;
                    }
                    
                    // Uses equals on the selected row's value, so the candidate value may be null.
                    matches = selValue.equals(value);
                }
                if (matches) {
                    selectionModel.addSelectionInterval(i, i);
                }
            }
            // Ends the adjusting batch, which fires an event that valueChanged acts on.
            selectionModel.setValueIsAdjusting(false);
        }
    }
    
    /**
     * Visualizes Entities, Layers, Stories, and Groups for the selected cells
     */
    void visualizeSelectedAction() {
        // Expands each selected cell value into the components it refers to and shows only those
        // in the 3D scene. Compartments are collected apart and drawn by their own task.
        ItoSettings settings = getSettings();
        int[] selectedColumns = getSelectedColumns();
        int[] selectedRows = getSelectedRows();
        
        if (settings == null ||
            selectedColumns.length <= 0 ||
            selectedRows.length <= 0) {
            return;
        }
        // Only an initial capacity, the square of the selected column count capped at 10000. For
        // example, 3 columns give 9.
        int size = Math.min(selectedColumns.length * selectedColumns.length, 10000);
        HashSet<IComponent> components = new HashSet<IComponent>(size);
        HashSet<SCompartment> compartments = new HashSet<SCompartment>();
        
        for (int rowIndex : selectedRows) {
            for (int columnIndex : selectedColumns) {
                // collect all selected objects -> visualize
                Object value = settings.getValue(rowIndex, columnIndex);
                // The specific types are tested before the general Entity case, so a value
                // matching an earlier branch is expanded rather than added as itself.
                if (value instanceof Layer) {
                    Layer layer = (Layer) value;
                    // A layer is expanded to the entities tied through SHasGeometry to each
                    // GEntity related to the layer through Groups.
                    for (GEntity gEntity : layer.getRelated(
                            Groups.class, true, GEntity.class)) {
                        components.addAll(gEntity.getRelated(
                                SHasGeometry.class, false, Entity.class));
                    }
                } else if (value instanceof SBuildingStorey) {
                    SBuildingStorey storey = (SBuildingStorey) value;
                    components.addAll(storey.getRelated(SContains.class, true, Entity.class));
                } else if (value instanceof SGroup) {
                    SGroup group = (SGroup) value;
                    components.addAll(group.getRelated(Groups.class, true, SElement.class));
                } else if (value instanceof SCompartment) {
                    compartments.add((SCompartment) value);
                } else if (value instanceof Entity) {
                    components.add((Entity) value);
                }
            }
        }
        // When no component was found, it falls back to drawing the selected rows with footprints.
        if (components.isEmpty()) {
            visualize(true, true);
        } else {
            SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
            sceneModel.setVisible(components, true);
            sceneModel.getFootPrintNode().setVisible(components);
        }
        // Runs whether or not components were found, so selected compartments are always
        // visualized.
        if (!compartments.isEmpty()) {
            CompartmentVisualizationTask task = new CompartmentVisualizationTask(false);
            task.setCompartments(compartments);
            VisualizationPlugin.getInstance().visualize(task);
        }
    }
    
    void copyToClipboard() {
        clipboardAdapter.copy(false);
    }
    
    void copyToClipboardWithFormatting() {
        clipboardAdapter.copy(true);
    }
    
    private class ItoExcelAdapter extends ExcelAdapter {
        
        /**
         * Set just before each super.copy(), which reads the cells through getValue while the flag
         * holds.
         */
        private boolean withFormat;
        
        public ItoExcelAdapter(ItoTable table) {
            super(table, !Session.isViewer(), false);
        }
        
        @Override
        public void copy() {
            withFormat = false;
            super.copy();
        }
        
        private void copy(boolean withFormat) {
            this.withFormat = withFormat;
            super.copy();
        }
        
        /**
         * Without formatting, a Double cell is converted from its stored value to the external
         * unit for its column class and written with Double.toString. All other cases use the
         * default text of ExcelAdapter.
         */
        @Override
        protected String getValue(int i, int j) {
            Object value = tableModel.getValueAt(i, j);
            if (value instanceof Double && !withFormat) {
                Class<?> columnClass = tableModel.getColumnClass(j);
                return Double.toString(UnitSettingUtils.getExternalValue((Double) value,
                    columnClass));
            }
            return super.getValue(i, j);
        }
        
    }
    
}
