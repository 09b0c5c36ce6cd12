/*
 * Builds a read-only, sorted table of classification data for one of three subjects. For an entity
 * it lists the entity's classification references. For a classification it lists its references,
 * each with the number of items related to it. For a reference it lists the components it
 * classifies. Each constructor fills a Vector of row Vectors and the localized column names;
 * initUi then sorts the rows with RowComparator, installs them in a DefaultTableModel with a
 * custom renderer, and puts the table in a scroll pane that fills the panel.
 */
package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.classificationplugin.Classifies;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * A panel containing classification information.
 */
final class ClassificationPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Custom table cell renderer for classification table
     */
    private static final class ClassificationRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // The default renderer applies selection and focus styling first; this method then
            // changes only the text and tooltip.
            JLabel label =
                (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                                             row, column);
            if (value instanceof String) {
                // Only String cells pass through changeSeparators; the Integer count column and
                // other values keep their toString form.
                value = ClassificationReference.changeSeparators(((String) value), true);
            }
            String text = (value != null) ? value.toString() : null;
            // The tooltip repeats the full text, so a value cut off by a narrow column can still
            // be read. A null value clears both the text and the tooltip.
            label.setToolTipText(text);
            label.setText(text);

            return label;
        }
    }

    /**
     * Table row comparator
     */
    private static final class RowComparator implements Comparator<Vector<Object>> {

        /**
         * Needed because the values are compared through the raw Comparable type.
         */
        @SuppressWarnings("unchecked")
        @Override
        public int compare(Vector<Object> row1, Vector<Object> row2) {
            // Only the columns both rows share are compared, so rows that agree on those columns
            // compare as equal.
            int columnCount = Math.min(row1.size(), row2.size());
            int result = 0;
            // Stops at the first column that differs, so earlier columns take priority.
            for (int i = 0; i < columnCount && result == 0; i++) {
                Object val1 = row1.get(i);
                Object val2 = row2.get(i);
                if (val1 instanceof Comparable && val2 instanceof Comparable) {
                    Comparable com1 = (Comparable) val1;
                    Comparable com2 = (Comparable) val2;
                    result = com1.compareTo(com2);
                } else if (val1 != null) {
                    // Reached when val1 is non-null and either value is not Comparable, which
                    // includes a null val2. val1 then sorts first, so nulls go last. Example:
                    // ["A", "x"] against ["A", null] gives -1 at column 1.
                    result = -1;
                } else if (val2 != null) {
                    // val1 is null and val2 is not, so row1 sorts after row2. When both are null,
                    // result stays 0 and the next column decides.
                    result = 1;
                }
            }
            return result;
        }
    }

    private final SafTable table = new SafTable();

    /**
     * Constructs a classification panel for an entity.
     *
     * @param entity The entity whose classification information is to be displayed
     */
    ClassificationPanel(final SEntity entity) {
        final ComponentViewerPlugin plugin = ComponentViewerPlugin.getInstance();
        final Vector<String> columnNames = new Vector<>(3);
        columnNames.add(plugin.getString("ClassificationPanel.Classification"));
        columnNames.add(plugin.getString("ClassificationPanel.Source"));
        columnNames.add(plugin.getString("ClassificationPanel.Reference"));
        columnNames.add(plugin.getString("ClassificationPanel.Name"));
        // One row per reference, with columns for the classification name, source, reference name
        // and description, matching the four headers above.
        final SortedSet<ClassificationReference> refs =
            entity.getRelated(Classifies.class, false, ClassificationReference.class);
        final Vector<Vector<Object>> data = new Vector<>(refs.size());
        for (ClassificationReference ref : refs) {
            final Vector<Object> row = new Vector<>(4);
            row.add(ref.getClassification().getDisplayName());
            row.add(ref.getSource());
            row.add(ref.getName());
            row.add(ref.getDescription());
            data.add(row);
        }
        initUi(data, columnNames);
    }

    /**
     * Constructs a classification panel for a classification.
     *
     * @param classification The classification whose classification information is to be displayed
     */
    ClassificationPanel(final Classification classification) {
        final ComponentViewerPlugin plugin = ComponentViewerPlugin.getInstance();
        final Vector<String> columnNames = new Vector<>(3);
        columnNames.add(plugin.getString("ClassificationPanel.Reference"));
        columnNames.add(plugin.getString("ClassificationPanel.Name"));
        columnNames.add(plugin.getString("ClassificationPanel.Source"));
        columnNames.add(plugin.getString("ClassificationPanel.Count"));
        // Copying into a TreeSet walks the references in their natural order, but initUi re-sorts
        // the rows by their first column, the reference name.
        final TreeSet<ClassificationReference> refs =
            new TreeSet<>(classification.getClassificationReferences());
        final Vector<Vector<Object>> data = new Vector<>(refs.size());
        for (ClassificationReference ref : refs) {
            final Vector<Object> row = new Vector<>(4);
            row.add(ref.getName());
            row.add(ref.getDescription());
            row.add(ref.getSource());
            // The count is the number of objects related to the reference through Classifies with
            // the flag true, the same relation the reference constructor lists as components.
            row.add(new Integer(ref.getRelated(Classifies.class, true).size()));
            data.add(row);
        }
        initUi(data, columnNames);
    }

    /**
     * Constructs a classification panel for a classification reference.
     *
     * @param ref The classification reference whose classification information is to be displayed
     */
    ClassificationPanel(final ClassificationReference ref) {
        final ComponentViewerPlugin plugin = ComponentViewerPlugin.getInstance();
        final Vector<String> columnNames = new Vector<>(3);
        columnNames.add(plugin.getString("ClassificationPanel.Component"));
        // Calls getRelated on Classifies with the flag true, the opposite of the entity
        // constructor's false, and keeps only Item results; each item becomes a one-column row
        // holding its display name.
        final SortedSet<Item> items = ref.getRelated(Classifies.class, true, Item.class);
        final Vector<Vector<Object>> data = new Vector<>(items.size());
        for (Item item : items) {
            final Vector<Object> row = new Vector<>(1);
            row.add(item.getDisplayName());
            data.add(row);
        }
        initUi(data, columnNames);
    }

    /**
     * Returns the number of rows in the classification data table.
     *
     * @return the number of rows in the classification data table.
     */
    int getRowCount() {
        // There is one row per collected reference or item, so zero means nothing was found for
        // the subject.
        return table.getRowCount();
    }

    /**
     * Initializes UI
     *
     * @param data The table contents
     * @param columnNames The names of table columns
     */
    private void initUi(final Vector<Vector<Object>> data, final Vector<String> columnNames) {
        final ComponentViewerPlugin plugin = ComponentViewerPlugin.getInstance();
        setName(plugin.getString("ClassificationPanel.TabName"));

        // Sorts before the model is built, so the table shows rows ordered by the first column,
        // then by each later column in turn.
        Collections.sort(data, new RowComparator());

        table.setEditable(false);
        // Allows individual cells to be selected, in several separate ranges.
        table.setCellSelectionEnabled(true);
        table.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setModel(new DefaultTableModel(data, columnNames));
        // Registered for Object.class, which DefaultTableModel reports for every column, so this
        // renderer draws all cells, including counts.
        table.setDefaultRenderer(Object.class, new ClassificationRenderer());

        setLayout(new BorderLayout());
        add(Ui.createScrollPane(table, -1, false), BorderLayout.CENTER);
    }
}
