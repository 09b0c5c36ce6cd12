package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.CommitablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Utility class to choose files for save. This component consists of a table which displays
 * files/name of the files to be saved and check boxes for the saving state. Users can click the
 * check box to set the saving state.
 *
 * @param <T> the model type to save.
 */
public abstract class AbstractMultiFileSavePanel<T> extends CommitablePanel {
    private static final long serialVersionUID = 1L;
    /**
     * There is one entry per model, in the collection's iteration order. The list index is the
     * table row.
     */
    private final Vector<ModelAndState> modifiedModels = new Vector<ModelAndState>();
    private SafTable table = null;
    private final Icon icon;
    private boolean defaultSaveState = false;

    /**
     * Creates a {@link AbstractMultiFileSavePanel} with having a titled border, an icon for models
     * and collection of the models. The states are checked in default.
     *
     * @param title the text of the query message to show
     * @param icon the icon of each displayed model
     * @param models models to save
     * @param showBorderHeader flag whether to show a titled border or not. If true a titled
     *            border is drawn in the panel.
     * @throws HeadlessException if called in headless mode
     */
    public AbstractMultiFileSavePanel(String title,
        Icon icon,
        Collection<T> models,
        boolean showBorderHeader) throws HeadlessException {
        // By default every model starts checked for saving.
        this(title, icon, models, showBorderHeader, true);
    }


    /**
     * Creates a {@link AbstractMultiFileSavePanel} with having a titled border, an icon for models
     * and collection of the models.
     *
     * @param title the text of the query message to show
     * @param icon the icon of each displayed model
     * @param models models to save
     * @param showBorderHeader flag whether to show a titled border or not. If true a titled
     *            border is drawn in the panel.
     * @param saveState the initial state of saving. Users can change the state.
     * @throws HeadlessException if called in headless mode
     */
    public AbstractMultiFileSavePanel(String title,
        Icon icon,
        Collection<T> models,
        boolean showBorderHeader,
        boolean saveState) throws HeadlessException {

        this.icon = icon;
        setLayout(new BorderLayout());
        if(showBorderHeader) {
            setBorder(BorderFactory.createTitledBorder(title));
        }
        // This must be set before initModels, which copies it into every row.
        defaultSaveState = saveState;
        // Rows are filled before the table exists. The table model raises no change events, so
        // rows added later would not be announced.
        initModels(models);
        add(getTable(), BorderLayout.CENTER);
    }


    private void initModels(Collection<T> models)
    {
        // An empty collection gives an empty table.
        Iterator<T> iter = models.iterator();
        while (iter.hasNext()) {
            T model = iter.next();
            modifiedModels.add(new ModelAndState(model, defaultSaveState));
        }
    }

    protected JTable getTable()
    {
        // The table is created lazily, once. Later calls return the same instance.
        if (table == null) {
            AbstractMultiFileSavePanel<T>.ModelAndStateTableModel model = new ModelAndStateTableModel();
            table = new SafTable(model);

            // The checkbox column is capped at 50 pixels.
            TableColumn column = table.getColumnModel().getColumn(ModelAndStateTableModel.SAVE_STATE_COLUMN);
            column.setMaxWidth(50);
            // This renderer applies to the model column only. The save-state column reports
            // Boolean.class and keeps the checkbox renderer.
            table.setDefaultRenderer(Object.class, new ModelTableRenderer(icon));
            table.setCellSelectionEnabled(false);
            table.setFocusable(false);

            // Clicking the model name toggles its save state
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    // rowAtPoint returns -1 below the last row, so those clicks are ignored.
                    Point p = e.getPoint();
                    int column = table.columnAtPoint(p);
                    int row = table.rowAtPoint(p);
                    if (column == ModelAndStateTableModel.MODEL_COLUMN &&
                        row != -1)
                    {
                        // Column 0 is SAVE_STATE_COLUMN. The table model fires no update event,
                        // hence the explicit repaint.
                        Boolean b = (Boolean)table.getValueAt(row, 0);
                        table.setValueAt(!b, row, 0);
                        table.repaint();
                    }
                }
            });
        }
        return table;
    }

    /**
     * Cancelling does nothing here, since the save states live only in this panel.
     */
    @Override
    public void cancel()
    {

    }

    protected abstract File getFile(T model);
    protected abstract String getDisplayName(T model);

    private final class ModelTableRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        private ModelTableRenderer(Icon icon)
        {
            setIcon(icon);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            T model = (T) value;
            File file = getFile(model);
            // Models without a file get an empty tooltip.
            String tooltipText = file!=null?file.getAbsolutePath():"";
            setToolTipText(tooltipText);
            value = getDisplayName(model);
            return super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
        }

    }

    private final class ModelAndState {
        private final T model;
        /**
         * This default is always overwritten by the constructor.
         */
        private Boolean saveState = true;

        public ModelAndState(T model, boolean state)
        {
            this.model = model;
            this.saveState = state;
        }
    }

    private final class ModelAndStateTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        private static final int SAVE_STATE_COLUMN = 0;
        private static final int MODEL_COLUMN = 1;

        @Override
        public int getRowCount()
        {
            return modifiedModels.size();
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            Class<?> clazz = null;
            switch (columnIndex) {
            case SAVE_STATE_COLUMN:
                clazz = Boolean.class;
                break;
            case MODEL_COLUMN:
                clazz = Object.class;
                break;
            default:
                // Only columns 0 and 1 exist. Any other index throws IllegalStateException.
                throw new IllegalStateException("wrong column number: "+ columnIndex);
            }
            return clazz;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            boolean editable = false;
            switch (columnIndex) {
            case SAVE_STATE_COLUMN:
                editable = true;
                break;
            case MODEL_COLUMN:
                editable = false;
                break;
            default:
                throw new IllegalStateException("wrong column number: "+ columnIndex);
            }
            return editable;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            ModelAndState mas = modifiedModels.get(rowIndex);
            switch (columnIndex) {
            case SAVE_STATE_COLUMN:
                // No change event is fired. Callers that change state outside the editor repaint
                // the table themselves.
                mas.saveState = (Boolean)aValue;
                break;
            case MODEL_COLUMN:
                // The model column is read-only, so writes to it are ignored.
                break;
            default:
                throw new IllegalStateException("wrong column number: "+ columnIndex);
            }

        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ModelAndState mas = modifiedModels.get(rowIndex);
            Object value = null;
            switch (columnIndex) {
            case SAVE_STATE_COLUMN:
                value = mas.saveState;
                break;
            case MODEL_COLUMN:
                value = mas.model;
                break;
            default:
                throw new IllegalStateException("wrong column number: "+ columnIndex);
            }
            return value;
        }

    }
}
