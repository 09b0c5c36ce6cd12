/*
 * Shows, for one space, a table that groups the boundaries bounding it by the concrete class and
 * type string of the components providing them, with the summed area of each group. The model
 * builds its rows once in its constructor from a nested class-to-type-to-boundaries map and sorts
 * them by class name. Each row also carries its boundary set as a hidden fourth element. Selecting
 * rows hands those sets to a reused visualization task, double-clicking a row points the 3D camera
 * at its boundaries, and getSelection returns the boundaries of all selected rows.
 */
package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

/**
 * This panel lists SpaceBoundaries according to type/class of their related components.
 */
class SpaceBoundaryPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Created once in the constructor; getSelection reads both its selected rows and its model.
     */
    private SpaceBoundaryTable spaceBoundaryTable;

    private static class SpaceBoundaryTable extends SafTable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Visualization task showing the space and the selected space boundaries.
         */
        private static class SpaceBoundaryVisualizationTask extends VisualizationTask
        {
            /**
             * Null until the first non-adjusting, non-empty selection; while it is null, visualize
             * does nothing.
             */
            Collection<SSpaceBoundary> sbs = null;
            public SSpace space;

            @Override
            public void visualize(VisualizationInterface v)
            {
                if (sbs != null) {
                    v.resetHighlighted();

                    // Hiding everything has to come before the two calls that show the space and
                    // the chosen boundaries, so that only those stay visible.
                    v.setVisible(false);
                    v.setVisible(space, true);
                    v.setVisible(sbs, true);
                }
            }
        };

        /**
         * A single task instance is reused: each selection overwrites its fields before the task
         * is handed to the visualization plugin.
         */
        private final SpaceBoundaryVisualizationTask task = new SpaceBoundaryVisualizationTask();
        private final SSpace space;

        /**
         * Compares rows by using the related class.
         */
        private static class RowComparator implements Comparator<Vector<Object>>
        {
            @Override
            public int compare(Vector<Object> v1, Vector<Object> v2)
            {
                Class<? extends Item> c1 = (Class) v1.get(0);
                Class<? extends Item> c2 = (Class) v2.get(0);
                // Equal classes, including two nulls, give 0. Collections.sort is stable, so rows
                // of one class keep the HashMap iteration order of their types.
                if (c1 == c2) {
                    return 0;
                }
                // Null marks the row of boundaries without a providing component, so that row
                // sorts after every named class.
                if (c1 == null) {
                    return 1;
                }
                if (c2 == null) {
                    return -1;
                }

                return SEntity.getClassNameComparor().compare(c1, c2);
            }
        }

        /**
         * Model that lists all SpaceBoundaries related to a specific space.
         */
        private static class SpaceBoundaryTableModel extends AbstractTableModel
        {
            private static final long serialVersionUID = 1L;
            /**
             * The third column is declared as AreaFormat although its cells hold Double, so the
             * table's AreaFormat renderer formats the sums; index 3 of a row has no column.
             */
            private static Class<?>[] columnClasses = {Class.class, String.class, AreaFormat.class};

            /**
             * Each row holds the class (or null), the type string, the Double area sum and the Set
             * of boundaries, in that order.
             */
            private Vector<Vector<Object>> rows;
            private String[] columnNames;

            SpaceBoundaryTableModel(SSpace space)
            {
                // Collects the space's boundaries through SBoundedBy relations, then groups them
                // by component class and type.
                SortedSet<SSpaceBoundary> spaceBoundaries = space.getRelated(SBoundedBy.class, true,
                    SSpaceBoundary.class);
                HashMap<Class<?>, HashMap<String, Set<SSpaceBoundary>>> componentToTypesMap =
                    getComponentToTypesMap(spaceBoundaries);

                // There is one row per class and type.
                rows = new Vector<>(spaceBoundaries.size());
                for (Class<?> clazz : componentToTypesMap.keySet()) {
                    HashMap<String, Set<SSpaceBoundary>> typeMap = componentToTypesMap.get(clazz);
                    for (String type : typeMap.keySet()) {
                        Vector<Object> row = new Vector<>();
                        rows.add(row);

                        // Object.class is the key for boundaries without a component; storing null
                        // leaves the class cell without a class and makes RowComparator put the
                        // row last.
                        row.add((clazz != Object.class ? clazz : null));
                        row.add(type);
                        Set<SSpaceBoundary> sbs = typeMap.get(type);
                        double area = 0;
                        // Example: a group holding boundaries of area 2.5 and 4.0 gives 6.5. A
                        // boundary provided by two components sits in two groups, so its area
                        // counts in both sums.
                        for (SSpaceBoundary sb : sbs) {
                            area += sb.area.getDoubleValue();
                        }
                        row.add(new Double(area));
                        row.add(sbs);
                    }
                }

                Collections.sort(rows, new RowComparator());

                // Column names.
                ComponentViewerPlugin plugin = ComponentViewerPlugin.getInstance();
                // Header texts come from the plugin's localized resources.
                columnNames =
                    new String[] {plugin.getString("SpaceBoundaryTableModel.ComponentColumn.Name"),
                        plugin.getString("SpaceBoundaryTableModel.TypeColumn.Name"),
                        plugin.getString("SpaceBoundaryTableModel.AreaColumn.Name")};
            }

            /**
             * Returns the SpaceBoundaries related to the specified rows.
             *
             * @param rows
             *            The rows containing the space boundaries.
             * @return SpaceBoundaries in the specified rows.
             */
            private Collection<SSpaceBoundary> getSpaceBoundaries(int[] rows)
            {
                if (rows.length >= 0) {
                    ArrayList<SSpaceBoundary> sbs = new ArrayList<>();
                    // Concatenates the boundary sets of the given rows in the given order, using
                    // the indexes directly as model rows. A boundary found in several of those
                    // rows appears more than once, and an empty array yields an empty list.
                    for (int row : rows) {
                        Vector<Object> rowVector = this.rows.get(row);
                        sbs.addAll((Collection<? extends SSpaceBoundary>) rowVector.get(3));
                    }

                    return sbs;
                }
                return Collections.emptyList();
            }

            @Override
            public int getColumnCount()
            {
                // Only three columns are exposed; the boundary set at row index 3 stays hidden.
                return 3;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex)
            {
                return columnClasses[columnIndex];
            }

            private HashMap<Class<?>, HashMap<String, Set<SSpaceBoundary>>> getComponentToTypesMap(
                SortedSet<SSpaceBoundary> spaceBoundaries)
            {
                HashMap<Class<?>, HashMap<String, Set<SSpaceBoundary>>> componentToTypesMap =
                    new HashMap<>();
                for (SSpaceBoundary sb : spaceBoundaries) {
                    // Components related to this boundary through SProvides.
                    SortedSet<Item> comps = sb.getRelated(SProvides.class, false);
                    if (!comps.isEmpty()) {
                        for (Item item : comps) {
                            // Items that are not SEntity are skipped; if no item is an SEntity,
                            // the boundary ends up in no row at all.
                            if (item instanceof SEntity) {
                                SEntity sEntity = (SEntity) item;
                                // The key pairs the entity's runtime class with its type string.
                                // For example, two components of one class with types "W1" and
                                // "W2" give two rows under that class.
                                String type = sEntity.getType(true);
                                HashMap<String, Set<SSpaceBoundary>> types =
                                    componentToTypesMap.get(sEntity.getClass());
                                if (types == null) {
                                    types = new HashMap<>();
                                    componentToTypesMap.put(sEntity.getClass(), types);
                                }
                                Set<SSpaceBoundary> sbs = types.get(type);
                                if (sbs == null) {
                                    sbs = new HashSet<>();
                                    types.put(type, sbs);
                                }
                                // The HashSet keeps a boundary once per group even when several
                                // components of equal class and type provide it, so its area is
                                // not summed twice.
                                sbs.add(sb);
                            }
                        }
                    } else { // No functional component, so add as Object.
                        // Every boundary with no providing component goes into one shared group
                        // under Object.class, with an empty type string.
                        HashMap<String, Set<SSpaceBoundary>> types =
                            componentToTypesMap.get(Object.class);
                        String type = "";
                        if (types == null) {
                            types = new HashMap<>();
                            componentToTypesMap.put(Object.class, types);
                        }
                        Set<SSpaceBoundary> sbs = types.get(type);
                        if (sbs == null) {
                            sbs = new HashSet<>();
                            types.put(type, sbs);
                        }
                        sbs.add(sb);
                    }
                }

                return componentToTypesMap;
            }

            @Override
            public String getColumnName(int column)
            {
                return columnNames[column];
            }

            @Override
            public int getRowCount()
            {
                return rows.size();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                return rows.get(rowIndex).get(columnIndex);
            }
        }

        /**
         * Double-clicking a row moves the 3D camera to that row's boundaries.
         */
        private static final class ZoomMouseAdapter extends MouseAdapter
        {
            private final SpaceBoundaryTable table;

            ZoomMouseAdapter(SpaceBoundaryTable table)
            {
                this.table = table;
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Needs the left button, exactly two clicks and a selected row. getSelectedRow
                // gives the first selected index, so only that one row's boundaries are used even
                // when several rows are selected.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
                    && table.getSelectedRow() >= 0) {
                    SpaceBoundaryTableModel tm = (SpaceBoundaryTableModel) table.getModel();
                    int[] rows = new int[] {table.getSelectedRow()};
                    Collection<SSpaceBoundary> sbs = tm.getSpaceBoundaries(rows);
                    Java3dPlugin.getInstance().getCamera().lookAtComponents(sbs, true);
                }
            }
        }

        SpaceBoundaryTable(SSpace space)
        {
            this.space = space;
            // Renderers are chosen by column class: the unit plugin's area format for the area
            // column and a class renderer for the component column.
            setDefaultRenderer(AreaFormat.class, new FormattedTableCellRenderer(UnitSettingPlugin
                .getInstance().getAreaFormat()));
            setDefaultRenderer(Class.class, Ui.getClassTableCellRenderer());

            // Rows are computed here once, from the space's relations at construction time.
            setModel(new SpaceBoundaryTableModel(space));
            addMouseListener(new ZoomMouseAdapter(this));
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            super.valueChanged(e);
            // Skips events fired while the selection is still changing. An empty selection leaves
            // the last visualization as it was.
            if (!e.getValueIsAdjusting()) {
                SpaceBoundaryTableModel m = (SpaceBoundaryTableModel) getModel();
                int[] rows = getSelectedRows();

                if (rows.length > 0) {
                    Collection<SSpaceBoundary> sbs = m.getSpaceBoundaries(rows);
                    task.sbs = sbs;
                    task.space = space;
                    VisualizationPlugin.getInstance().visualize(task);
                }
            }
        }
    }

    SpaceBoundaryPanel(SSpace space)
    {
        setLayout(new BorderLayout());

        spaceBoundaryTable = new SpaceBoundaryTable(space);
        final JScrollPane pane = Ui.createScrollPane(spaceBoundaryTable);
        add(pane, BorderLayout.CENTER);
    }

    /**
     * Returns the current list selection for this spaceBoundaryPanel.
     *
     * @return SpaceBoundaries that are selected on the panel.
     */
    Collection<SSpaceBoundary> getSelection()
    {
        // With nothing selected the array is empty, so an empty list is returned.
        int[] rows = spaceBoundaryTable.getSelectedRows();
        ArrayList<SSpaceBoundary> selected = new ArrayList<>();
        final SpaceBoundaryTable.SpaceBoundaryTableModel model =
            (SpaceBoundaryTable.SpaceBoundaryTableModel) spaceBoundaryTable.getModel();
        Collection<SSpaceBoundary> collection = model.getSpaceBoundaries(rows);
        selected.addAll(collection);

        return selected;
    }
}
