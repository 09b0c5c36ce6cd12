/*
 * Shows one table row for each construction element class in ArchicadPlugin's type source map.
 * Each row has two mutually exclusive radio-button columns, fill type and component ID. The map's
 * Boolean fills the fill-type column, and the ID column gets its negation. When a radio button is
 * clicked, the custom editor writes the complement into the neighbouring column. commit reads only
 * the class and fill-type columns and writes them back as preferences. Rows are sorted by
 * localized class name once they are loaded.
 */
package com.renlerex.modelchecker.plugins.archicadplugin.ui;

import com.renlerex.modelchecker.plugins.archicadplugin.SMCArchiCadPlugin;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Presents settings panel for type source data of ArchiCAD construction elements.
 */
class TypeSourceSettingsPanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * These are the column headers returned by ClassTypeTableModel.getColumnName, taken from the
     * plug-in's resources.
     */
    private final String typeClass;
    private final String fillType;
    private final String compositeType;

    private final SafTable typeTable;
    private final ClassTypeTableModel dataModel;

    public TypeSourceSettingsPanel(final SMCArchiCadPlugin plugin)
    {
        this.setLayout(new BorderLayout());

        typeClass = plugin.getString("TypeSourceSettingsPanel.TYPE");
        fillType = plugin.getString("TypeSourceSettingsPanel.FILL_TYPE");
        compositeType = plugin.getString("TypeSourceSettingsPanel.ID");

        // Keys are used as Class and values as Boolean by initTable. A null map leaves the table
        // empty.
        final HashMap sourceMap =
            ((ArchicadPlugin) Application.getApplication().getPlugin(ArchicadPlugin.class)).getTypeSourceMap();

        dataModel = new ClassTypeTableModel();
        dataModel.initTable(sourceMap);

        typeTable = new SafTable(dataModel);
        // Single selection means one row is highlighted and edited at a time.
        typeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The Class column is drawn by the shared renderer. Both Boolean columns are drawn and
        // edited as radio buttons through the column classes that getColumnClass reports.
        typeTable.setDefaultRenderer(Class.class, Ui.getClassTableCellRenderer());
        typeTable.setDefaultRenderer(Boolean.class, new BooleanRenderer());
        typeTable.setDefaultEditor(Boolean.class, new TableEditor());

        final JScrollPane scrollPane = Ui.createScrollPane(typeTable);
        // This is only a small preferred size; the BorderLayout centre stretches the scroll pane
        // to fill the panel.
        scrollPane.setPreferredSize(new Dimension(100, 100));
        add(scrollPane, BorderLayout.CENTER);
    }
    
    /**
     * The component ID column is not read here because the editor keeps it as the complement of
     * the fill-type column. Every row is written, edited or not, and the method always returns
     * true.
     */
    public boolean commit()
    {
        final ArchicadPlugin plugin =
                (ArchicadPlugin) Application.getApplication().getPlugin(ArchicadPlugin.class);
        
        int rows = dataModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            Class<?> clazz = (Class<?>) dataModel.getValueAt(i, 0); 
            Boolean value = (Boolean) dataModel.getValueAt(i, 1);
            plugin.writePreference(clazz, value);
        }
        
        return true;
    }

    /**
     * Table model with a fixed set of three columns: the element class, the fill-type flag and the
     * component ID flag.
     */
    private class ClassTypeTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;

        static final int CLASS_COLUMN = 0;
        static final int FILL_TYPE_COLUMN = 1;
        static final int COMPONENT_ID_COLUMN = 2;

        private void initTable(final HashMap sourceMap)
        {
            if (sourceMap != null) {
                int row = 0;
                for (Iterator iter = sourceMap.keySet().iterator(); iter.hasNext();) {
                    final Class clazz = (Class) iter.next();
                    Vector newLine = new Vector();                    
                    newLine.add(clazz);
                    // addRow pads each row to getColumnCount(), which is 3. That padding is why
                    // the one-element vector can then take values in columns 1 and 2.
                    addRow(newLine);
                    setValueAt(clazz, row, CLASS_COLUMN);
                    
                    final Boolean fill = (Boolean) sourceMap.get(clazz);
                    setValueAt(fill, row, FILL_TYPE_COLUMN);
                    // A fill value of true gives the row [Class, true, false], and false gives
                    // [Class, false, true].
                    setValueAt(!fill, row, COMPONENT_ID_COLUMN);
                    row++;
                }
                // This sorts the model's row vectors directly. Rows are filled in map iteration
                // order first and then reordered by localized class name.
                Collections.sort(dataVector, new LocalizedTypeSourceComparator());
                // Tells any attached listeners that every row and column may have changed after
                // the sort.
                fireTableStructureChanged();
            }
        }

        /**
         * These column classes choose the renderers and editor registered in the panel's
         * constructor.
         */
        @Override
        public Class getColumnClass(final int column)
        {
            switch (column) {
                    case CLASS_COLUMN:
                    return Class.class;
                    case FILL_TYPE_COLUMN:
                    return Boolean.class;
                    case COMPONENT_ID_COLUMN:
                    return Boolean.class;
                    default:
                    return Object.class;
            }
        }

        @Override
        public String getColumnName(final int column)
        {
            switch (column) {
                    case CLASS_COLUMN:
                    return typeClass;
                    case FILL_TYPE_COLUMN:
                    return fillType;
                    case COMPONENT_ID_COLUMN:
                    return compositeType;
                    default:
                    return "";
            }
        }

        /**
         * Fixed at three. DefaultTableModel also uses this count when padding added rows.
         */
        public int getColumnCount()
        {
            return 3;
        }

    }

    /**
     * One radio button is reused to draw every Boolean cell. It is reconfigured for each cell and
     * returned.
     */
    private class BooleanRenderer extends JRadioButton implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column)
        {
            // A non-Boolean value leaves the selected state from the previously drawn cell.
            if (value instanceof Boolean) {
                setSelected(((Boolean) value).booleanValue());
            }

            // Follows the table's own colours so the selected row stays highlighted across the
            // radio-button cells.
            if (isSelected) {
                setBackground(typeTable.getSelectionBackground());
            } else {
                setBackground(typeTable.getBackground());
            }
            return this;
        }
    }

    private class TableEditor extends DefaultCellEditor
    {
        private static final long serialVersionUID = 1L;
        /**
         * These are recorded in getTableCellEditorComponent so updateModel knows which cell is
         * being edited and which neighbour to change.
         */
        private int row;
        private int column;
        
        private TableEditor()
        {
            // The check box only satisfies the super class constructor; it is replaced by a
            // radio button below
            super(new JCheckBox());
            // editorComponent and delegate are protected fields of DefaultCellEditor. Replacing
            // both makes the editor use a radio button and this delegate.
            editorComponent = new JRadioButton();
            ((JRadioButton) editorComponent).setBackground(typeTable.getSelectionBackground());

            delegate = new DefaultCellEditor.EditorDelegate()
            {
                private static final long serialVersionUID = 1L;

                // A non-Boolean value shows the button as unselected.
                public void setValue(final Object value)
                {
                    boolean selected = false;
                    if (value instanceof Boolean) {
                        selected = ((Boolean) value).booleanValue();
                    }
                    ((JRadioButton) editorComponent).setSelected(selected);
                }

                public Object getCellEditorValue()
                {
                    return Boolean.valueOf(((JRadioButton) editorComponent).isSelected());
                }

                // The model, including the neighbouring column, is updated before the inherited
                // handler stops editing.
                public void actionPerformed(final ActionEvent e)
                {
                    updateModel();
                    super.actionPerformed(e);
                }

                // This method forces the assignement the complement of the selected radio button
                // to its neighbor
                private void updateModel()
                {
                    // Column 0 holds the class and has no partner. For example, a click in column
                    // 1 of [C, false, true] sets column 2 to false and column 1 to true.
                    if (column != 0) {
                        final Boolean val = (Boolean) getCellEditorValue();
                        final Boolean negation = val.booleanValue() ? Boolean.FALSE : Boolean.TRUE;
                        // Maps 1 to 2 and 2 to 1, so the same editor serves both Boolean columns.
                        final int otherColumn = column == 1 ? 2 : 1;
                        dataModel.setValueAt(negation, row, otherColumn);
                        dataModel.fireTableCellUpdated(row, otherColumn);
                        dataModel.setValueAt(val, row, column);
                        dataModel.fireTableCellUpdated(row, column);
                    }
                }
            };
            ((JRadioButton) editorComponent).addActionListener(delegate);
        }

        public Component getTableCellEditorComponent(final JTable table, final Object value,
            final boolean isSelected, final int row, final int column)
        {
            // The cell is stored before the parent prepares the component, so the delegate's later
            // action sees the current cell.
            this.row = row;
            this.column = column;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    /**
     * Sorts the elements according to their classnames. This comparator relies strongly on the
     * class ClassTypeTableModel that if its structure changes this comparator has to be changed
     * accordingly.
     */
    private static class LocalizedTypeSourceComparator
        implements Comparator
    {
        /**
         * Each argument is a row vector whose element 0 is the class. Names are compared with
         * String.compareTo, which is case-sensitive, so "Wall" sorts before "beam".
         */
        public int compare(final Object o1, final Object o2)
        {
            final String name1 =
                SEntity.getLocalizedClassName((Class) ((Vector) o1).get(0));
            final String name2 =
                SEntity.getLocalizedClassName((Class) ((Vector) o2).get(0));
            return name1.compareTo(name2);
        }
    }
}
