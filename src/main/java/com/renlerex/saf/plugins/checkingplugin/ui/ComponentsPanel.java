/*
 * Shows a two-column table of the entities tied to one or more problems: the problem components,
 * which cannot be removed and are drawn in italics, and associated components that the user adds
 * or removes. The table model is filled either from the given problems alone or from every problem
 * related to them, and toolbar actions change its rows from the table selection or from the
 * SelectionPlugin basket, or send selected rows to that basket. After an edit, updateToolbar
 * writes the associated components back to the source problem, marks it modified and propagates
 * them, then resets the enabled state of each action. Only the no-argument constructor registers
 * for selection-plugin events; that panel gets its problem later through setProblemStateInterface.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.ModifiableTableModel;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.presentationplugin.ComponentReportedIdentity;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPluginStateChangedEvent;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel for handling problem components and associated components. This panel lists both original
 * components and user-added ones.
 */
@SuppressWarnings("javadoc")
public class ComponentsPanel extends JPanel implements PlugInStateChangedListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Wrapper for components. Adds boolean flag for testing component's origin (that is, is it
     * associated or problem component).
     */
    private static final class ComponentStateWrapper implements Comparable<ComponentStateWrapper>
    {
        /**
         * The wrapped entity is the identity of a row: equals and the contains checks compare only
         * this field.
         */
        private Entity entity;
        /**
         * True for associated (user-added) components, false for problem components; it decides
         * whether a row may be removed and whether it is drawn in italics.
         */
        private boolean isCustom;

        ComponentStateWrapper(Entity entity, boolean state)
        {
            this.entity = entity;
            this.isCustom = state;
        }

        @Override
        public boolean equals(Object obj)
        {
            // The flag is ignored here, so a custom wrapper and a problem wrapper for the same
            // entity are equal. This is what lets the contains checks drop an associated entity
            // that is already listed as a problem component.
            if (obj instanceof ComponentStateWrapper) {
                ComponentStateWrapper wrapper = (ComponentStateWrapper)obj;
                return entity.equals(wrapper.entity);
            }
            return false;
        }

        /**
         * Custom entries sort before problem components; within each group, entries are ordered by
         * display name, then by entity id.
         */
        public int compareTo(ComponentStateWrapper o)
        {
            // The associatedComponents TreeSet orders and deduplicates by this method, not by
            // equals. All its entries are custom, so it sorts by display name, and two different
            // entities both named "Wall" are kept apart by entity.compareTo.
            if (o.isCustom == isCustom) {
                int result = getDisplayName().compareTo(o.getDisplayName());
                return result != 0 ? result : entity.compareTo(o.entity);
            }
            // Across groups, a custom entry returns -1 and so sorts before a problem component.
            if (isCustom) {
                return -1;
            }
            return 1;
        }

        public String getDisplayName()
        {
            return entity.getDisplayName();
        }
    }

    // table model to update data
    private final class ProblemComponentsTableModel extends AbstractTableModel
        implements
            ModifiableTableModel
    {
        /**
         * Column 1 holds the formatted identity string, column 0 the wrapper itself.
         */
        private static final int COMPONENT_IDENTITY = 1;
        private static final int COMPONENT_WRAPPER = 0;

        private static final long serialVersionUID = 1L;

        /** List of components. */
        private ArrayList<ComponentStateWrapper> components = new ArrayList<ComponentStateWrapper>();
        /** List of associated components. That is, components added by user. */
        private SortedSet<ComponentStateWrapper> associatedComponents =
            new TreeSet<ComponentStateWrapper>();
        /** flag indicating when the value has changed */
        private boolean componentsEdited = false;

        /**
         * @param psis problem state interfaces whose components are handled
         * @param createNewViewPoint If set to true, the components are taken from the given
         *            problems only. If set to false, the components of all related problems are
         *            added as well.
         */
        private ProblemComponentsTableModel(
                Collection<ProblemStateInterface> psis,
                boolean createNewViewPoint)
        {
            // Add components of the given problems.
            if (createNewViewPoint) {
                // New viewpoint: only the components of the given problems are listed.
                for (ProblemStateInterface psi : psis) {
                    addComponents(psi);
                }
            }
            // Add components originating from the problem(and linked problems).
            else {
                // Otherwise each problem is expanded to all its related problems. An entity shared
                // by several of them is listed once because addComponents checks contains first.
                for (ProblemStateInterface psi : psis) {
                    Collection<ProblemStateInterface> allRelatedProblems =
                        Issue.getAllRelatedProblems(psi);
                    for (ProblemStateInterface item : allRelatedProblems) {
                        addComponents(item);
                    }
                }
            }
        }

        /**
         * Constructor without initialization of problem.
         */
        public ProblemComponentsTableModel()
        {
            // nothing to do...
        }

        /**
         * Clears all components and associated components of the related problems.
         */
        public void clear()
        {
            // Fires no table event; setProblemStateInterface calls fireTableDataChanged itself
            // after refilling.
            components.clear();
            associatedComponents.clear();
        }

        // flag components origin
        private void addComponents(ProblemStateInterface psi)
        {
            // Problem components are added before associated ones. If an entity is both, the
            // problem wrapper is listed first, the associated copy is then skipped, and the entity
            // stays non-custom and out of associatedComponents.
            for (Entity e : psi.getProblemComponents()) {
                ComponentStateWrapper component = new ComponentStateWrapper(e, false);
                if (!components.contains(component)) {
                    components.add(component);
                }
            }
            // Associated entities go into both collections: the list drives the rows and the
            // sorted set is what updateToolbar writes back.
            for (Entity e : psi.getAssociatedComponents()) {
                ComponentStateWrapper component = new ComponentStateWrapper(e, true);
                if (!components.contains(component)) {
                    components.add(component);
                    associatedComponents.add(component);
                }
            }
        }

        @Override
        public int getRowCount()
        {
            // One row per wrapper, in insertion order; the list itself is never sorted.
            return components.size();
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            // Column 0 reports ComponentStateWrapper so that the table uses the
            // ComponentTableCellRenderer registered for that class.
            switch (columnIndex) {
                case COMPONENT_WRAPPER:
                    return ComponentStateWrapper.class;
                case COMPONENT_IDENTITY:
                    return String.class;
                default:
                    return super.getColumnClass(columnIndex);
            }
        }

        @Override
        public String getColumnName(int column)
        {
            switch (column) {
                case COMPONENT_WRAPPER:
                    // Header texts come from the plugin's resource bundle.
                    return CheckingPlugin.getInstance().getString("ComponentsPanel.Table.COL1");
                case COMPONENT_IDENTITY:
                    return CheckingPlugin.getInstance().getString("ComponentsPanel.Table.COL2");
                default:
                    return null;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            switch (columnIndex) {
                case COMPONENT_WRAPPER:
                    // Returns the wrapper object, not text; the renderer, RemoveComponentsAction
                    // and showSelectedComponentInfo cast it back.
                    return components.get(rowIndex);
                case COMPONENT_IDENTITY:
                    // Text for the second column comes from ComponentReportedIdentity for the
                    // wrapped entity.
                    return ComponentReportedIdentity.getInstance().getFormattedIdentity(
                        components.get(rowIndex).entity);
                default:
                    return null;
            }
        }

        @Override
        public void addRow(int row, Vector<Object> data)
        {
            // Each object in data is cast to Entity, so data must hold only entities. New ones are
            // appended as custom rows and set componentsEdited so that the next updateToolbar
            // writes them back; entities already listed are skipped.
            for (Object object : data) {
                Entity entity = (Entity)object;
                ComponentStateWrapper csw = new ComponentStateWrapper(entity, true);
                if (!components.contains(csw)) {
                    components.add(csw);
                    associatedComponents.add(csw);
                    componentsEdited = true;
                    fireTableRowsInserted(row, row);
                }
            }
        }

        @Override
        public void removeRow(int row)
        {
            // Only custom rows are deleted; asking to remove a problem-component row leaves the
            // model unchanged and fires nothing.
            ComponentStateWrapper component = components.get(row);
            if (component.isCustom) {
                components.remove(row);
                associatedComponents.remove(component);
                componentsEdited = true;
                fireTableRowsDeleted(row, row);
            }
        }

        /**
         * Intentionally empty, so any move request leaves the row order unchanged.
         */
        @Override
        public void moveRows(int[] rows, int amount)
        {
            // moving rows not supported
        }

        private void removeEntities(Set<IComponent> set)
        {
            // Collect rows to be deleted
            ArrayList<Integer> rowsToDelete = new ArrayList<Integer>();
            // Marks the custom rows whose entity is in the basket set; problem-component rows are
            // never marked, even when their entity is in the basket.
            for (int row = 0; row < getRowCount(); row++) {
                ComponentStateWrapper wrapper =
                    (ComponentStateWrapper)getValueAt(row, COMPONENT_WRAPPER);
                if (wrapper.isCustom && set.contains(wrapper.entity)) {
                    rowsToDelete.add(row);
                }
            }
            // Delete rows (start from end to avoid messy row numbers)
            for (int i = rowsToDelete.size() - 1; i >= 0; i--) {
                // Deleting from the highest index down keeps the remaining indices valid. With
                // rows 2 and 5 marked, removing 5 first leaves row 2 unchanged; going upward would
                // shift the old row 5 to index 4.
                removeRow(rowsToDelete.get(i));
            }
        }

        private boolean addNewEntities(Set<IComponent> selection)
        {
            boolean edited = false;
            // find entities that are not already listed nor problem components
            for (IComponent iComponent : selection) {
                // Basket members that are not entities cannot be wrapped and are skipped.
                if (!(iComponent instanceof Entity)) {
                    continue;
                }
                ComponentStateWrapper wrapper = new ComponentStateWrapper((Entity)iComponent, true);
                // tableModel is the panel's model, which is this object when the basket action
                // calls it, so the check is against this model's own rows.
                if (!tableModel.components.contains(wrapper)) {
                    components.add(wrapper);
                    associatedComponents.add(wrapper);
                    edited = true;
                }
            }

            // Notify the table of the added components.
            if (edited) {
                // One data-changed event covers the whole batch, and componentsEdited makes the
                // following updateToolbar write the new entries back.
                tableModel.fireTableDataChanged();
                componentsEdited = true;
            }

            // The caller refreshes the toolbar only when something was added.
            return edited;
        }
    }


    /**
     * The three selection actions hand the entities of the selected rows to the SelectionPlugin
     * action they extend, then call updateToolbar to refresh the enabled states.
     */
    private class AddComponentToSelectionAction extends AddToSelectionAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void performAction(ActionEvent e)
        {
            super.performAction(e);
            updateToolbar();
        }

        @Override
        public Collection<Entity> getIncrement()
        {
            // The increment is the entities of the currently selected table rows.
            return getSelectedObjects(table);
        }
    }


    private class RemoveComponentFromSelectionAction extends RemoveFromSelectionAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void performAction(ActionEvent e)
        {
            super.performAction(e);
            updateToolbar();
        }

        @Override
        public Collection<Entity> getIncrement()
        {
            return getSelectedObjects(table);
        }
    }


    private class SetComponentToSelectionAction extends SetToSelectionAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void performAction(ActionEvent e)
        {
            super.performAction(e);
            updateToolbar();
        }

        @Override
        public Collection<Entity> getIncrement()
        {
            return getSelectedObjects(table);
        }
    }


    // Adds all objects from Selection Basket
    private class AddFromSelectionBasketAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected AddFromSelectionBasketAction(String key, ResourceBundle res, int modules)
        {
            super(key, res, modules);
            // Starts disabled; updateToolbar enables it once the selection basket is not empty.
            setEnabled(false);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // addNewEntities returns false when every basket entity was already listed, and then
            // nothing is refreshed.
            if (tableModel.addNewEntities(SelectionPlugin.getInstance().getSelection())) {
                updateToolbar();
            }
        }
    }


    // Removes all objects from table which are also present in the Selection Basket
    private class RemoveComponentsPresentInSelectionBasketAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected RemoveComponentsPresentInSelectionBasketAction(String key, ResourceBundle res,
                int modules)
        {
            super(key, res, modules);
            // The constructor's final updateToolbar call replaces this initial state based on
            // basket contents and row count.
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Only custom rows matching the basket are removed. updateToolbar runs every time, and
            // it writes back only if a row was actually removed.
            tableModel.removeEntities(SelectionPlugin.getInstance().getSelection());
            updateToolbar();
        }
    }


    private class ComponentsTable extends SafTable
    {
        private static final long serialVersionUID = 1L;

        /**
         * One instance per table, exposed through the getter so that the panel can put it on the
         * toolbar and toggle it.
         */
        private final RemoveComponentsAction removeComponentsAction = new RemoveComponentsAction();

        private class RemoveComponentsAction extends SafTable.RemoveRowAction
        {
            private static final long serialVersionUID = 1L;

            private RemoveComponentsAction()
            {
                super();
            }

            @Override
            public void performAction(ActionEvent e)
            {
                // Names of the selected non-custom rows are collected before the inherited action
                // runs. Those rows are the ones removeRow refuses to delete, and they are listed
                // in a message afterwards.
                StringBuffer fixed = new StringBuffer();
                if (getModel().getRowCount() > 0) {
                    int[] rows = getSelectedRows();
                    for (int i = 0; i < rows.length; i++) {
                        ComponentStateWrapper component =
                            (ComponentStateWrapper)tableModel
                                .getValueAt(
                                    rows[i],
                                    ProblemComponentsTableModel.COMPONENT_WRAPPER);
                        if (!component.isCustom) {
                            fixed.append(component.getDisplayName()).append("\n");
                        }
                    }
                }
                // After the inherited removal, updateToolbar writes back any removed custom rows
                // and refreshes the actions.
                super.performAction(e);
                updateToolbar();
                // The dialog appears only if at least one protected row was selected, and it names
                // them one per line through the resource message.
                if (fixed.length() > 0) {
                    JOptionPane.showMessageDialog(
                        table,
                        CheckingPlugin.getInstance().getString(
                            "ComponentsTable.notdeleted.MSG",
                            fixed.toString()));
                }
            }
        }

        public RemoveComponentsAction getRemoveComponentsAction()
        {
            return removeComponentsAction;
        }
    }


    /**
     * Cell renderer for component column.
     */
    private static final class ComponentTableCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
        {
            // For a wrapper, the icon comes from ItemTreeCellRenderer for the entity and the cell
            // text is its display name instead of the wrapper's toString.
            if (value instanceof ComponentStateWrapper) {
                ComponentStateWrapper component = (ComponentStateWrapper)value;
                Item item = component.entity;
                setIcon(new ItemTreeCellRenderer().getObjectLeafIcon(item));
                value = item.getDisplayName();
                Component renderer =
                    super.getTableCellRendererComponent(
                        table,
                        value,
                        isSelected,
                        hasFocus,
                        row,
                        column);
                // DefaultTableCellRenderer resets the font to the table's font on each call, so
                // only problem-component rows come out italic.
                if (!component.isCustom) {
                    renderer.setFont(getFont().deriveFont(Font.ITALIC));
                }
                return renderer;
            }

            // The renderer instance is reused for every cell, so the icon is cleared here to keep
            // a previous row's icon off other values.
            setIcon(null);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                column);
        }
    }


    private final AddFromSelectionBasketAction addFromSelectionBasketAction;
    private final RemoveComponentsPresentInSelectionBasketAction removeComponentsInSelectionBasketAction;


    private final ComponentsTable table;

    private final ProblemComponentsTableModel tableModel;

    private final AddComponentToSelectionAction addToSelectionAction;
    private final RemoveComponentFromSelectionAction removeFromSelectionAction;
    private final SetComponentToSelectionAction setToSelectionAction;

    /** Problem displayed in panel. */
    private ProblemStateInterface psi;

    private final Icon panelIcon;

    /**
     * Creates the panel for the given problems.
     */
    public ComponentsPanel(ProblemStateInterface psi, Collection<ProblemStateInterface> problems)
    {
        // Uses the new-viewpoint mode, so only the components of the given problems are listed and
        // related problems are not expanded.
        this(psi, problems, true);
    }


    /**
     * Creates the panel for the given problems. The SelectionPlugin listener is not added here.
     */
    public ComponentsPanel(
            ProblemStateInterface psi,
            Collection<ProblemStateInterface> problems,
            boolean createNewViewPoint)
    {
        // psi may be null; updateToolbar then never writes edits back to any problem.
        this.psi = psi;
        // Pack the problem to collection to get components from the problem.
        if (psi != null) {
            // With a problem but no list, the panel lists that problem's own components.
            if (problems == null || problems.isEmpty()) {
                problems = Arrays.asList(psi);
            }
        }
        panelIcon = new ItemTreeCellRenderer().getLeafIcon(SWall.class);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout(5, 5));
        setName(CheckingPlugin.getInstance().getString("ComponentsPanel.NAME"));

        // The model is built before the table and the actions, because updateToolbar and the
        // actions read it.
        tableModel = new ProblemComponentsTableModel(problems, createNewViewPoint);
        table = new ComponentsTable();
        table.setModel(tableModel);
        // Registered by class, matching getColumnClass for column 0.
        table.setDefaultRenderer(ComponentStateWrapper.class, new ComponentTableCellRenderer());

        table.createPanelWithToolBar(false, false, false, 4);
        // Waits until the selection stops adjusting, so that dragging across rows previews and
        // refreshes only once.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting()) {
                    showSelectedComponentInfo();
                    updateToolbar();
                }
            }
        });

        // The bundle supplies the labels for the two basket actions created below.
        ResourceBundle res = CheckingPlugin.getInstance().getResources();

        addToSelectionAction = new AddComponentToSelectionAction();
        removeFromSelectionAction = new RemoveComponentFromSelectionAction();
        addFromSelectionBasketAction =
            new AddFromSelectionBasketAction(
                "ComponentsPanel.AddFromSBAction",
                res,
                1);
        removeComponentsInSelectionBasketAction =
            new RemoveComponentsPresentInSelectionBasketAction(
                "ComponentsPanel.RemoveCommanWithSBAction",
                res,
                1);
        setToSelectionAction = new SetComponentToSelectionAction();
        DefaultViewToolBar tb = table.getToolBar();

        // Toolbar order is remove, separator, the two basket actions, separator, then the three
        // selection actions.
        table.getRemoveComponentsAction().setEnabled(true);
        tb.add(table.getRemoveComponentsAction());
        tb.addSeparator();
        tb.add(addFromSelectionBasketAction);
        tb.add(removeComponentsInSelectionBasketAction);
        tb.addSeparator();
        tb.add(addToSelectionAction);
        tb.add(removeFromSelectionAction);
        tb.add(setToSelectionAction);

        add(tb, BorderLayout.NORTH);
        add(Ui.createScrollPane(table), BorderLayout.CENTER);
        // Sets the initial enabled states; componentsEdited is still false, so nothing is written
        // back here.
        updateToolbar();
    }


    /**
     * Default constructor does not refer to any problem, it is used to populate panel with existing
     * data.
     */
    public ComponentsPanel()
    {
        // Same layout as the other constructor, but with an empty model and no problem until
        // setProblemStateInterface is called.
        panelIcon = new ItemTreeCellRenderer().getLeafIcon(SWall.class);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout(5, 5));
        setName(CheckingPlugin.getInstance().getString("ComponentsPanel.NAME"));

        tableModel = new ProblemComponentsTableModel();
        table = new ComponentsTable();
        table.setModel(tableModel);
        table.setDefaultRenderer(ComponentStateWrapper.class, new ComponentTableCellRenderer());

        table.createPanelWithToolBar(false, false, false, 4);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting()) {
                    showSelectedComponentInfo();
                    updateToolbar();
                }
            }
        });

        ResourceBundle res = CheckingPlugin.getInstance().getResources();

        addToSelectionAction = new AddComponentToSelectionAction();
        removeFromSelectionAction = new RemoveComponentFromSelectionAction();
        addFromSelectionBasketAction =
            new AddFromSelectionBasketAction(
                "ComponentsPanel.AddFromSBAction",
                res,
                1);
        removeComponentsInSelectionBasketAction =
            new RemoveComponentsPresentInSelectionBasketAction(
                "ComponentsPanel.RemoveCommanWithSBAction",
                res,
                1);
        setToSelectionAction = new SetComponentToSelectionAction();
        DefaultViewToolBar tb = table.getToolBar();

        table.getRemoveComponentsAction().setEnabled(true);
        tb.add(table.getRemoveComponentsAction());
        tb.addSeparator();
        tb.add(addFromSelectionBasketAction);
        tb.add(removeComponentsInSelectionBasketAction);
        tb.addSeparator();
        tb.add(addToSelectionAction);
        tb.add(removeFromSelectionAction);
        tb.add(setToSelectionAction);

        add(tb, BorderLayout.NORTH);
        add(Ui.createScrollPane(table), BorderLayout.CENTER);
        // Runs with psi null, so it only sets the enabled states.
        updateToolbar();

        // Only this constructor registers, so only panels built this way update their toolbar when
        // the selection basket changes.
        SelectionPlugin.getInstance().addPlugInStateChangedListener(this);
    }


    public ArrayList<Entity> getSelectedObjects(SafTable table)
    {
        // The selected row indices are used directly as indices into the model's component list.
        int[] rows = table.getSelectedRows();
        ProblemComponentsTableModel model = (ProblemComponentsTableModel)table.getModel();
        ArrayList<Entity> result = new ArrayList<Entity>();
        for (int i = 0; i < rows.length; i++) {
            // Only the entities are returned; whether a row is custom or not plays no part here.
            result.add(model.components.get(rows[i]).entity);
        }
        return result;
    }


    /**
     * If only one component is selected, then viewer panel will show it.
     */
    private void showSelectedComponentInfo()
    {
        // The viewer is updated only when exactly one row is selected; multi-selections and empty
        // selections leave it unchanged.
        if (table.getSelectedRowCount() == 1) {
            ComponentStateWrapper wrapper =
                (ComponentStateWrapper)table.getValueAt(
                    table.getSelectedRow(),
                    ProblemComponentsTableModel.COMPONENT_WRAPPER);
            ComponentViewerPlugin.getInstance().viewComponent(wrapper.entity);
        }
    }


    private void updateToolbar()
    {
        // Write-back happens only with a problem and a pending edit. The sorted associated set
        // goes to the source problem, which is then marked modified and propagated, and the flag
        // is cleared so each edit is written once.
        if (psi != null && tableModel.componentsEdited) {
            SortedSet<Entity> result = new TreeSet<Entity>();
            for (ComponentStateWrapper component : tableModel.associatedComponents) {
                result.add(component.entity);
            }
            ProblemStateInterface problem = Problem.getSourceProblem(psi);
            problem.setAssociatedComponents(result);
            Problem.markProblemModified(problem);
            Problem.propagateComponents(problem);
            tableModel.componentsEdited = false;
        }
        // The three selection-plugin actions need at least one selected row.
        boolean selection = table.getSelectedRowCount() > 0;
        addToSelectionAction.setEnabled(selection);
        removeFromSelectionAction.setEnabled(selection);
        setToSelectionAction.setEnabled(selection);

        // Adding from the basket needs a non-empty basket; removing basket entries also needs
        // rows, and plain removal needs rows only.
        Set<IComponent> sel = SelectionPlugin.getInstance().getSelection();
        boolean rowsExist = table.getRowCount() > 0;
        boolean selectionExists = !sel.isEmpty();
        addFromSelectionBasketAction.setEnabled(selectionExists);
        removeComponentsInSelectionBasketAction.setEnabled(selectionExists && rowsExist);
        table.getRemoveComponentsAction().setEnabled(rowsExist);
    }


    public void setProblemStateInterface(ProblemStateInterface problem)
    {
        // The panel keeps the source problem, not the one passed in.
        psi = Problem.getSourceProblem(problem);
        tableModel.clear();
        if (psi != null) {
            // Unlike the new-viewpoint constructor, this always lists the components of every
            // related problem.
            Collection<ProblemStateInterface> allRelatedProblems = Issue.getAllRelatedProblems(psi);
            for (ProblemStateInterface item : allRelatedProblems) {
                tableModel.addComponents(item);
            }
        }
        // One data-changed event after clearing and refilling; updateToolbar then sets the action
        // states for the new rows.
        tableModel.fireTableDataChanged();
        updateToolbar();
    }


    /*
     * (non-Javadoc)
     * @see
     * com.renlerex.saf.core.PlugInStateChangedListener#plugInChanged(com.renlerex.saf.core.PluginStateChangedEvent
     * )
     */
    public void plugInChanged(PluginStateChangedEvent changeEvent)
    {
        // Events from other plugins are ignored; selection changes only affect which basket
        // actions are enabled.
        if (changeEvent instanceof SelectionPluginStateChangedEvent) {
            updateToolbar();
        }
    }
}
