/*
 * Shows the open rule sets in a three-column tree table: the tree, an enabled check box and the
 * result. The ruleSets list, in the order sets were added, supplies the top-level rows; RuleNode
 * builds each set's children through getRows, and updateTree rebuilds the rows. A selection change
 * passes the first selected rule set and all selected rows to the plugin. A click in the check box
 * column flips a row's enabled state and fires PARAMETERS_CHANGED. check() runs each model of the
 * plugin with this panel registered as a listener, and UI updates are passed to the event queue
 * through Ui.runInEventQueue.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintCheckedEvent;
import com.renlerex.sae.greenox.ConstraintCheckedListener;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.KeepsGate;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The tree of the open rule sets with their rules (and, with -showgk, the gatekeepers with the rules
 * they keep), a check box column for enabling rules and a column for their results. Selecting rows
 * sets the current constraint results; check() runs the open rule sets on the current model.
 */
public class CheckingViewPanel extends ViewPanel implements ConstraintCheckedListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Column 0 is the tree column. These two indexes match the three columns that RuleTreeModel
     * reports.
     */
    private static final int ENABLED_COLUMN = 1;
    private static final int RESULT_COLUMN = 2;

    private final CheckingView checkingView;
    /**
     * Never holds duplicates. Its insertion order sets the order of the top-level rows through the
     * root comparator and the position used to expand a newly added set.
     */
    private final List<ConstraintModel> ruleSets = new ArrayList<ConstraintModel>();
    /**
     * The root's null user object is what RuleNode.getChildren reads as "list the open rule sets".
     */
    private final RuleNode root = new RuleNode(null);
    private final IObjectTreeTableModel treeModel = new RuleTreeModel(root);
    private final IObjectTreeTable treeTable = new IObjectTreeTable(treeModel);
    private final ConstraintResultTableCellRenderer resultRenderer = new ConstraintResultTableCellRenderer();
    /**
     * Hidden at first and shown by refreshSyncState while the plugin reports results that are out
     * of sync with the model.
     */
    private final JLabel syncLabel = new JLabel(CheckingPlugin.getInstance().getString(
        "CheckingViewPanel.ResultsNotInSync"), SwingConstants.CENTER);

    public CheckingViewPanel(CheckingView checkingView)
    {
        super(checkingView);
        this.checkingView = checkingView;

        treeTable.setRootVisible(false);
        treeTable.setShowsRootHandles(true);
        treeTable.hideHeader();
        treeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        treeTable.setColumnWidth(ENABLED_COLUMN, IObjectTreeTable.ICON_COLUMN_WIDTH, true);
        treeTable.setColumnWidth(RESULT_COLUMN, 5 * IObjectTreeTable.ICON_COLUMN_WIDTH, true);
        treeTable.getColumnModel().getColumn(ENABLED_COLUMN).setCellRenderer(new EnabledRenderer());
        treeTable.getColumnModel().getColumn(RESULT_COLUMN).setCellRenderer(resultRenderer);
        // Reacting only once the selection stops adjusting means a drag selection updates the
        // plugin once instead of for every row it passes.
        treeTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                selectionChanged();
            }
        });
        treeTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // rowAtPoint gives -1 outside the rows, so such clicks are ignored. Column 0 holds
                // the tree node, and its user object is the rule or rule set to toggle.
                int row = treeTable.rowAtPoint(e.getPoint());
                if (row >= 0 && treeTable.columnAtPoint(e.getPoint()) == ENABLED_COLUMN) {
                    toggleEnabled((ConstraintControlInterface) ((IObjectTreeTableNode) treeTable
                        .getValueAt(row, 0)).getUserObject());
                }
            }
        });

        syncLabel.setVisible(false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(syncLabel, BorderLayout.NORTH);
        panel.add(Ui.createScrollPane(treeTable), BorderLayout.CENTER);
        addCard(panel, MODEL_CARD);
        showCard(MODEL_CARD);
    }

    public void addConstraintModel(ConstraintModel cset)
    {
        // Adding a set that is already open neither rebuilds nor expands the tree, but gatekeepers
        // and tasks are still refreshed.
        if (!ruleSets.contains(cset)) {
            ruleSets.add(cset);
            updateTree();
            // The position is looked up after the rebuild so that the newly built child at the
            // same position is the one expanded. The child-count guard skips expansion when the
            // tree has fewer rows than ruleSets.
            int index = ruleSets.indexOf(cset);
            if (root.getChildCount() > index) {
                treeTable.expandPath(new TreePath(treeModel.getPathToRoot(root.getChildAt(index))));
            }
        }
        updateGateKeepers();
        // The to-do list may pop up only while the checking view's perspective is visible.
        updateTaskPanel(checkingView.isPerspectiveVisible());
    }

    public void removeConstraintModel(ConstraintModel cset)
    {
        // Even when the set was not open, the tree is rebuilt and the tasks are refreshed without
        // showing the to-do list.
        ruleSets.remove(cset);
        updateTree();
        updateTaskPanel(false);
    }

    /**
     * Rebuilds the rows from the open rule sets and their rules.
     */
    public void updateTree()
    {
        root.applyFilter(null, treeModel);
        // Repainting redraws the check box and result cells of rows that survive the rebuild.
        treeTable.repaint();
    }

    /**
     * Checks the gatekeepers of the open rule sets, which decide the rules that are checked and
     * their tasks.
     */
    public void updateGateKeepers()
    {
        // Runs over all of the plugin's models rather than ruleSets. The tree is rebuilt
        // afterwards because getRows depends on which rules the gatekeepers keep.
        for (ConstraintModel cset : CheckingPlugin.getInstance().getModels()) {
            cset.checkGateKeepers();
        }
        Ui.runInEventQueue(this::updateTree);
    }

    /**
     * Gives the task window the tasks of the open rule sets, leaving out those of rules closed by
     * gatekeepers; with showTodoList the window is also shown when a task is incomplete.
     */
    public void updateTaskPanel(final boolean showTodoList)
    {
        // Viewer sessions get no task updates. Tasks are gathered on the calling thread and handed
        // to the perspective on the event queue, and nothing happens when there is no perspective.
        if (!Session.isViewer()) {
            final ArrayList<PluginTask> tasks = new ArrayList<PluginTask>();
            for (ConstraintModel cset : CheckingPlugin.getInstance().getModels()) {
                tasks.addAll(cset.getPluginTasks(false));
            }
            Ui.runInEventQueue(() -> {
                Perspective perspective = Application.getApplication().getPerspective();
                if (perspective != null) {
                    if (showTodoList) {
                        perspective.showPluginTaskWindowIfIncompleteTasks(CheckingPlugin.getInstance(), tasks,
                            checkingView);
                    } else {
                        perspective.setPluginTasks(CheckingPlugin.getInstance(), tasks);
                    }
                }
            });
        }
    }

    /**
     * Shows whether the results are still those of the current model.
     */
    public void refreshSyncState()
    {
        // The sync state is read on the calling thread; only the label and the repaint run on the
        // event queue.
        final boolean inSync = CheckingPlugin.getInstance().isResultsInSync();
        Ui.runInEventQueue(() -> {
            syncLabel.setVisible(!inSync);
            treeTable.repaint();
        });
    }

    public void issueDecisionChanged()
    {
        treeTable.repaint();
    }

    public void plugInChanged(PluginStateChangedEvent event)
    {
        if (event instanceof CheckingPluginStateChangedEvent) {
            CheckingPluginStateEventTypes type = ((CheckingPluginStateChangedEvent) event).getType();
            // The progress bar is on between the start and end events, and the rows are rebuilt at
            // both. PARAMETERS_CHANGED, which toggleEnabled also fires, only repaints.
            if (type == CheckingPluginStateEventTypes.CHECKING_STARTED
                || type == CheckingPluginStateEventTypes.CHECKING_ENDED) {
                resultRenderer.setShowProgressBar(type == CheckingPluginStateEventTypes.CHECKING_STARTED);
                Ui.runInEventQueue(this::updateTree);
            } else if (type == CheckingPluginStateEventTypes.PARAMETERS_CHANGED) {
                Ui.runInEventQueue(treeTable::repaint);
            }
        }
    }

    /**
     * Runs the open rule sets on the current model, each rule set checking its rules in their
     * order and the gatekeepers their gate-kept rules. Stops between rule sets when the checking
     * thread is interrupted.
     */
    public void check()
    {
        // Iterating over a copy lets the plugin's model list change during a long check without
        // disturbing this loop. An interrupt is noticed only between rule sets, never inside
        // runCheck.
        for (ConstraintModel cset : new ArrayList<ConstraintModel>(CheckingPlugin.getInstance().getModels())) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            // The panel listens only while its set runs, and the finally block unregisters it even
            // when runCheck throws.
            cset.addConstraintCheckedListener(this);
            try {
                cset.runCheck(null);
            } finally {
                cset.removeConstraintCheckedListener(this);
            }
        }
        refreshSyncState();
    }

    @Override
    public void constraintChecked(ConstraintCheckedEvent e)
    {
        // Checked events can arrive on the checking thread, so the repaint for each checked rule
        // goes through the event queue.
        Ui.runInEventQueue(treeTable::repaint);
    }

    public void select(ConstraintControlInterface cci)
    {
        treeTable.selectAndScrollToUserObject(cci);
    }

    @SuppressWarnings("unchecked")
    public Collection<ConstraintControlInterface> getSelected()
    {
        return new ArrayList<ConstraintControlInterface>(treeTable.getSelectedUserObjects(false,
            ConstraintControlInterface.class, false));
    }

    /**
     * The selected open rule sets.
     */
    public Collection<ConstraintModel> getSelectedRulesets()
    {
        ArrayList<ConstraintModel> selected = new ArrayList<ConstraintModel>();
        for (ConstraintControlInterface cci : getSelected()) {
            // Only top-level open sets are in ruleSets, so selected nested rule sets are left out.
            if (ruleSets.contains(cci)) {
                selected.add((ConstraintModel) cci);
            }
        }
        return selected;
    }

    /**
     * True when rows are selected and all of them are open rule sets.
     */
    public boolean isOnlyRootsSelected()
    {
        Collection<ConstraintControlInterface> selected = getSelected();
        // An empty selection gives false, even though containsAll alone would give true.
        return !selected.isEmpty() && ruleSets.containsAll(selected);
    }

    private void selectionChanged()
    {
        CheckingPlugin plugin = CheckingPlugin.getInstance();
        Collection<ConstraintModel> selectedRuleSets = getSelectedRulesets();
        // With several rule sets selected, the first one returned by getSelectedRulesets becomes
        // the current model.
        if (!selectedRuleSets.isEmpty()) {
            plugin.setCurrentModel(selectedRuleSets.iterator().next());
        }
        List<ConstraintControlInterface> selected = new ArrayList<ConstraintControlInterface>();
        // Every selected row, rule and rule set alike, becomes part of the current results in row
        // order.
        for (int row : treeTable.getSelectedRows()) {
            selected.add((ConstraintControlInterface) ((IObjectTreeTableNode) treeTable.getValueAt(row, 0))
                .getUserObject());
        }
        plugin.setCurrentConstraintResult(selected);
    }

    private void toggleEnabled(ConstraintControlInterface cci)
    {
        // ENABLED becomes DISABLED, and any other state becomes ENABLED, so a partly enabled rule
        // set is switched fully on.
        cci.setEnabledState(cci.getEnabledState() == ConstraintControlInterface.ENABLED
            ? ConstraintControlInterface.DISABLED : ConstraintControlInterface.ENABLED);
        // An open rule set marks itself as modified; a rule or a nested set marks the model it
        // belongs to.
        ConstraintModel cset = cci instanceof ConstraintModel && ruleSets.contains(cci) ? (ConstraintModel) cci
            : (ConstraintModel) ((Entity) cci).getModel();
        cset.setParametersModified(true);
        CheckingPlugin.getInstance().firePlugInStateChangedEvent(new CheckingPluginStateChangedEvent(this,
            CheckingPlugin.getInstance(), cset, CheckingPluginStateEventTypes.PARAMETERS_CHANGED));
        treeTable.repaint();
    }

    /**
     * The rows under a rule set: its rules and rule sets in index order, without the rules kept by a
     * gatekeeper. A gatekeeper is shown with its rules under it when gatekeepers are shown, and is
     * otherwise replaced by its rules.
     */
    private List<Entity> getRows(ConstraintModel cset)
    {
        ArrayList<Entity> children = new ArrayList<Entity>();
        children.addAll(Arrays.asList(cset.findAll(Constraint.class, Utils.ACCEPT_ALL_FILTER, false)));
        children.addAll(Arrays.asList(cset.findAll(ConstraintModel.class, Utils.ACCEPT_ALL_FILTER, false)));
        // Only direct rules and rule sets are considered. A child with a KeepsGate relation is
        // skipped here because it appears under its gatekeeper or in its place.
        ArrayList<Entity> rows = new ArrayList<Entity>();
        for (Entity child : children) {
            if (child.getRelated(KeepsGate.class, false).isEmpty()) {
                addRows(child, rows);
            }
        }
        return rows;
    }

    private void addRows(Entity entity, List<Entity> rows)
    {
        // With gatekeeper rules hidden, a gatekeeper is replaced recursively by what it keeps, so
        // a gatekeeper kept by another is flattened down to ordinary rules. With them shown, the
        // gatekeeper is a row and its kept rules become its children in RuleNode.getChildren.
        if (entity instanceof Constraint && ((Constraint) entity).isGateKeeper()
            && !CheckingPlugin.getInstance().isShowGateKeeperRules()) {
            for (ConstraintControlInterface kept : ((Constraint) entity).getGateKeptConstraints()) {
                addRows((Entity) kept, rows);
            }
        } else {
            rows.add(entity);
        }
    }

    /**
     * Sorts rows below the root by ascending entity index, in the same way as the report's
     * ordering.
     */
    private static final Comparator<Object> INDEX_ORDER = (o1, o2) -> ((Entity) o1).getIndex().getIntValue()
        - ((Entity) o2).getIndex().getIntValue();

    /**
     * A row of the tree; the root, with no user object, holds the open rule sets.
     */
    private final class RuleNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;

        RuleNode(Object item)
        {
            super(item);
        }

        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            return new RuleNode(item);
        }

        @Override
        protected Collection getChildren()
        {
            // The root lists a copy of the open sets and a rule set lists getRows. Any other row
            // is cast to Constraint and gets its gate-kept rules only while gatekeeper rules are
            // shown; otherwise it has no children.
            Object item = getUserObject();
            if (item == null) {
                return new ArrayList<ConstraintModel>(ruleSets);
            } else if (item instanceof ConstraintModel) {
                return getRows((ConstraintModel) item);
            } else if (CheckingPlugin.getInstance().isShowGateKeeperRules()) {
                return new ArrayList<ConstraintControlInterface>(((Constraint) item).getGateKeptConstraints());
            }
            return new ArrayList<Object>();
        }

        @Override
        protected Comparator getComparator()
        {
            // Top-level rows follow the order of ruleSets, which is the order the sets were
            // opened, and deeper rows follow entity index.
            return getUserObject() == null
                ? Comparator.comparingInt(ruleSets::indexOf) : INDEX_ORDER;
        }
    }

    private static final class RuleTreeModel extends IObjectTreeTableModel
    {
        RuleTreeModel(RuleNode root)
        {
            super(root);
        }

        @Override
        public int getColumnCount()
        {
            return 3;
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            // Column 0 gets the tree column class so the tree is drawn there; the other two
            // columns use the renderers set in the constructor.
            return column == 0 ? TREE_COLUMN_CLASS : Object.class;
        }
    }

    /**
     * A check box that is ticked for enabled rules and rule sets, and greyed for partly enabled
     * rule sets.
     */
    private static final class EnabledRenderer implements TableCellRenderer
    {
        private final JCheckBox checkBox = new JCheckBox();
        private final DefaultTableCellRenderer background = new DefaultTableCellRenderer();

        EnabledRenderer()
        {
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            // The cell value is the tree node, as in the click handler, and the check box reflects
            // its user object. A partly enabled set shows ticked but disabled, and only DISABLED
            // shows unticked.
            int state = ((ConstraintControlInterface) ((IObjectTreeTableNode) value).getUserObject()).getEnabledState();
            checkBox.setSelected(state != ConstraintControlInterface.DISABLED);
            checkBox.setEnabled(state != ConstraintControlInterface.PARTIALLY_ENABLED);
            // A single check box is reused for every cell. Its background is taken from a default
            // renderer so that it matches the row's selection colour.
            checkBox.setBackground(background.getTableCellRendererComponent(table, null, isSelected, hasFocus, row,
                column).getBackground());
            return checkBox;
        }
    }
}
