/*
 * Shows a relations view: a component hierarchy tree with toolbars on the left and, on the right,
 * a card holding three relation-type filter checkboxes, a selection toolbar and a table of the
 * components related to the entities picked in the tree. A checkbox toggle calls actionPerformed,
 * which reads the tree selection and passes it to updateRelationsTable. That method gathers
 * forward and backward related entities for each checked relation type, sorts them by display
 * name, fills the table and hands the first entity plus the table rows to the visualizer.
 * Selecting table rows enables the selection-basket actions, shows each component in the viewer,
 * aims the 3D camera and fires a plugin state event. The plugin singleton supplies the actions and
 * relation combo box, and holds the selection flags this panel sets.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin.ui;

import com.renlerex.sae.redox.DisplayNameComparator;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.ui.HierarchyTree;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.SMCRelationsView;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedPluginStateChangedEvent;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.actions.AutomaticFilterAction;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.actions.RelatedByUserFilterAction;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.actions.UnrelatedFilterAction;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.ui.RelationTable.RelationType;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.DefaultTableModel;

public final class UserDefinedRelationsPanel extends ViewPanel implements ListSelectionListener, ActionListener
{

    /**
     * Resource bundle from the plugin; it supplies the tooltip texts for the three filter
     * checkboxes.
     */
    private final ResourceBundle res = UserDefinedRelationsPlugin.getInstance().getResources();
    /**
     * Plugin singleton used throughout for shared actions, the selected relation in its combo box,
     * and the selection flags that valueChanged and getSelectedNodeInModeltree set.
     */
    private final static UserDefinedRelationsPlugin INSTANCE = UserDefinedRelationsPlugin.getInstance();
    private static final long serialVersionUID = 1L;
    /**
     * Card names for the inner card panel built in getCardPanel; they are separate from the outer
     * "MODEL"/"NO_MODEL" cards that update switches between.
     */
    final static String RIGHT_TABLE_PANEL = "RIGHT_TABLE_PANEL";
    final static String EMPTY_PANEL = "EMPTY_PANEL";
    private JPanel rootPanel = null;
    /**
     * Created eagerly because initializeActions reads its view-mode toggle actions before the left
     * panel is built.
     */
    private final CustomRelationsComponentHierarchyPanel customRelationsComponentHierarchyPanel =
        new CustomRelationsComponentHierarchyPanel();
    private JPanel leftPanel = null;
    private JPanel rightTablePanel = null;
    private JPanel cardPanel = null;
    private JCheckBox automaticCheckBox = null;
    private JCheckBox relatedByUserCheckBox = null;
    private JCheckBox unrelatedCheckBox = null;
    private final ComboButtonBar updateButtonBar = new ComboButtonBar(ComboButtonBar.ICON_TEXT);
    /**
     * These three table actions all take their components from getSelectedEntities, and
     * setSelectionActionsEnabled enables or disables them together.
     */
    private final AddToSelectionFromPanelAction addToSelectionFromPanelAction = new AddToSelectionFromPanelAction();
    private final RemoveRelationComponentsFromSelectionBasketAction removeComponentsFromSelectionBasketAction =
        new RemoveRelationComponentsFromSelectionBasketAction();
    private final SetRelationFromSelectionBasketAction setRelationFromSelectionBasketAction =
        new SetRelationFromSelectionBasketAction();

    /**
     * Filled by initializeActions and read by getLeftPanel, so initializeActions must run first;
     * getRootPanel keeps that order.
     */
    private AbstractToggleAction[] treeActions;
    private final RelationTablePopup relationTablePopup = new RelationTablePopup();

    /**
     * Single-column model that starts with zero rows; the override makes every cell read-only so
     * the table serves only for display and selection.
     */
    private final DefaultTableModel model = new DefaultTableModel(0, 1)
    {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };

    private RelationTable relationTable = null;

    public ComboButtonBar getUpdateButtonBar()
    {
        return updateButtonBar;
    }

    /**
     * Registers both outer cards at construction, so getRootPanel builds the whole model UI here
     * rather than on first display.
     */
    public UserDefinedRelationsPanel(SMCRelationsView view)
    {
        super(view);
        addCard(getEmptyPanel(), "NO_MODEL");
        addCard(getRootPanel(), "MODEL");
    }

    /**
     * Makes the add-to-selection action act on the rows selected in the relation table rather than
     * on the hierarchy tree.
     */
    private class AddToSelectionFromPanelAction extends AddToSelectionAction
    {

        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement()
        {
            ArrayList<SEntity> comps = getSelectedEntities();
            return comps;
        }
    }

    /**
     * Maps each selected table row to its component in row order and returns an empty list when no
     * row is selected; a component listed in two selected rows, for example once forward and once
     * backward, appears twice.
     */
    private ArrayList<SEntity> getSelectedEntities()
    {
        ArrayList<SEntity> entitiesOfRelationTable = new ArrayList<SEntity>();
        final RelatedComponentAndDirection[] relatedCompAndDir = getSelectedComponentInRelationsTable();
        for (int i = 0; i < relatedCompAndDir.length; i++) {
            entitiesOfRelationTable.add(relatedCompAndDir[i].getComponent());
        }
        return entitiesOfRelationTable;
    }

    private class RemoveRelationComponentsFromSelectionBasketAction extends RemoveFromSelectionAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement()
        {
            ArrayList<SEntity> comps = getSelectedEntities();
            return comps;
        }
    }

    private class SetRelationFromSelectionBasketAction extends SetToSelectionAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Collection getIncrement()
        {
            ArrayList<SEntity> comps = getSelectedEntities();
            return comps;
        }
    }

    /**
     * Built lazily on first call; the selection and mouse listeners are attached only in that
     * branch, so they are registered once no matter how often the getter is called.
     */
    public RelationTable getRelationTable()
    {
        if (relationTable == null) {
            relationTable = new RelationTable(model);
            relationTable.getSelectionModel().addListSelectionListener(this);
            relationTable.addMouseListener(new RelationTableMenuMouseListener());

        }
        return relationTable;
    }
    /**
     * initializeActions must run before getLeftPanel, which reads treeActions, and before
     * getCardPanel, whose right panel adds the checkboxes; otherwise both would read fields that
     * are still null.
     */
    private JPanel getRootPanel()
    {
        if (rootPanel == null) {
            rootPanel = new JPanel(new BorderLayout());
            initializeActions();

            final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getLeftPanel(), getCardPanel());
            // Installs a split-pane UI whose divider ignores every setBorder call, so the divider
            // never draws a border.
            splitPane.setUI(new BasicSplitPaneUI()
            {
                @Override
                public BasicSplitPaneDivider createDefaultDivider()
                {
                    return new BasicSplitPaneDivider(this)
                    {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void setBorder(Border b)
                        {
                        }
                    };
                }

            });
            // With weight 0.3 the left side takes 30% of any extra width; widening the pane by 100
            // pixels gives the tree side 30 and the table side 70.
            splitPane.setResizeWeight(0.3); // show more room for the panel
                                            // with the table
            splitPane.setBorder(null);
            splitPane.setOpaque(false);
            splitPane.setDividerSize(10);
            rootPanel.add(splitPane, BorderLayout.CENTER);
        }
        return rootPanel;
    }

    /**
     * Builds the card panel once, but every call shows EMPTY_PANEL again, so the table card stays
     * hidden until some code shows RIGHT_TABLE_PANEL.
     */
    JPanel getCardPanel()
    {
        if (cardPanel == null) {
            final CardLayout cardLayout = new CardLayout();

            cardPanel = new JPanel(cardLayout);
            cardPanel.add(getRightPanel(), RIGHT_TABLE_PANEL);
            final JPanel emptyPanel = new JPanel();
            cardPanel.add(emptyPanel, EMPTY_PANEL);
        }
        final CardLayout cardLayout = (CardLayout)cardPanel.getLayout();
        cardLayout.show(cardPanel, EMPTY_PANEL);
        return cardPanel;
    }

    /**
     * All three filter checkboxes start checked, so the first table fill includes every relation
     * type; each registers this panel as its ActionListener, so any toggle rebuilds the table.
     */
    private void initializeActions()
    {
        automaticCheckBox = new JCheckBox(new AutomaticFilterAction(INSTANCE));
        automaticCheckBox.setSelected(true);
        automaticCheckBox.setToolTipText(res.getString("AutomaticFilterAction.TOOLTIP"));
        automaticCheckBox.addActionListener(this);

        relatedByUserCheckBox = new JCheckBox(new RelatedByUserFilterAction(INSTANCE));
        relatedByUserCheckBox.setSelected(true);
        relatedByUserCheckBox.setToolTipText(res.getString("RelatedByUserFilterAction.TOOLTIP"));
        relatedByUserCheckBox.addActionListener(this);

        unrelatedCheckBox = new JCheckBox(new UnrelatedFilterAction(INSTANCE));
        unrelatedCheckBox.setSelected(true);
        unrelatedCheckBox.setToolTipText(res.getString("UnrelatedFilterAction.TOOLTIP"));
        unrelatedCheckBox.addActionListener(this);

        // The update bar offers the plugin's two restore actions, one for the selection basket and
        // one for the tree selection.
        updateButtonBar.setActions(new Action[] {INSTANCE.getRestoreComponentsInSelectionBasketAction(),
            INSTANCE.getRestoreSelectedInTreeAction()});

        // Four view-mode toggles taken from the hierarchy panel and added as a toggle group to the
        // left panel's right-hand toolbar.
        final AbstractToggleAction[] treeViewModeToggles =
            {getCustomRelationsComponentHierarchyPanel().getSwitchToContainmentViewAction(),
            getCustomRelationsComponentHierarchyPanel().getSwitchToClassViewAction(),
            getCustomRelationsComponentHierarchyPanel().getSwitchToLayerViewAction(),
            getCustomRelationsComponentHierarchyPanel().getSwitchToLogicalFloorAction()};
        treeActions = treeViewModeToggles;
    }

    private JPanel getLeftPanel()
    {
        if (leftPanel == null) {
            leftPanel = new JPanel(new GridBagLayout());
            final DefaultViewToolBar leftToolBar = new DefaultViewToolBar();
            leftToolBar.add(INSTANCE.getRelateToAction());
            leftToolBar.add(updateButtonBar);

            final DefaultViewToolBar rightToolbar = new DefaultViewToolBar();
            rightToolbar.addToggles(treeActions, 0);
            rightToolbar.addSeparator();
            rightToolbar.add(getCustomRelationsComponentHierarchyPanel().getAddToSelectionAction());
            rightToolbar.add(getCustomRelationsComponentHierarchyPanel().getRemoveFromSelectionAction());
            rightToolbar.add(getCustomRelationsComponentHierarchyPanel().getSetToSelectionFromPanelAction());

            // Row 0 puts the left toolbar in column 0 without stretching and the right toolbar in
            // column 1; weightx 1 gives column 1 all the extra width and NORTHEAST pins that
            // toolbar to the right edge.
            GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0);

            leftPanel.add(leftToolBar, gridBagConstraints);
            gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.gridx = 1;
            leftPanel.add(rightToolbar, gridBagConstraints);

            // The constraints object is reused, so the weightx of 1 and other values set for row 0
            // carry over; the hierarchy panel then spans both columns in row 1 and fills all
            // remaining space.
            gridBagConstraints.insets = new Insets(0, 0, 5, 0);
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weighty = 1.0;
            leftPanel.add(customRelationsComponentHierarchyPanel, gridBagConstraints);
        }
        return leftPanel;
    }

    private JPanel getRightPanel()
    {
        if (rightTablePanel == null) {
            // Row 0 places the three checkboxes in columns 0 to 2 and the selection toolbar in
            // column 3, which is pinned right by its weight and anchor; row 1 holds the scrolled
            // table across all four columns.
            rightTablePanel = new JPanel(new GridBagLayout());
            GridBagConstraints gridBagConstraints =
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0);

            rightTablePanel.add(automaticCheckBox, gridBagConstraints);

            gridBagConstraints.gridx++;
            rightTablePanel.add(relatedByUserCheckBox, gridBagConstraints);

            gridBagConstraints.gridx++;
            rightTablePanel.add(unrelatedCheckBox, gridBagConstraints);

            gridBagConstraints.gridx++;
            final DefaultViewToolBar selectionToolbar = new DefaultViewToolBar();
            selectionToolbar.add(addToSelectionFromPanelAction);
            selectionToolbar.add(removeComponentsFromSelectionBasketAction);
            selectionToolbar.add(setRelationFromSelectionBasketAction);

            gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
            gridBagConstraints.weightx = 1;

            rightTablePanel.add(selectionToolbar, gridBagConstraints);

            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy++;
            gridBagConstraints.weighty = 1;
            gridBagConstraints.gridwidth = 4;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            // A 2-pixel top gap separates the table from the checkbox row above it.
            gridBagConstraints.insets.top = 2;
            rightTablePanel.add(Ui.createScrollPane(getRelationTable(), -1, false), gridBagConstraints);
        }
        return rightTablePanel;
    }

    /**
     * @return the component hierarchy panel
     */
    public CustomRelationsComponentHierarchyPanel getCustomRelationsComponentHierarchyPanel()
    {
        return customRelationsComponentHierarchyPanel;
    }

    /**
     * Delegates to the table. valueChanged and getSelectedEntities rely on an empty array, never
     * null, when no row is selected.
     */
    public RelatedComponentAndDirection[] getSelectedComponentInRelationsTable()
    {
        return getRelationTable().getselectedComponents();
    }

    /**
     * Switches the outer card by whether a product model is open; closing the model also clears
     * the table so stale relations are not shown when a model is opened again.
     */
    public void update()
    {
        final boolean isModelOpen = ProductModelHandlingPlugin.getInstance().isModel();
        if (isModelOpen) {
            showCard("MODEL");
        }
        else {
            showCard("NO_MODEL");
            RelationTable table = getRelationTable();
            table.clear();
        }
    }

    public void setComponents(Set<SEntity> components)
    {
        customRelationsComponentHierarchyPanel.update(components);
    }

    /**
     * The basket actions are enabled only while at least one row is selected. A non-empty
     * selection sets both shared flags true; an empty one clears only the relation-table flag and
     * leaves the model-tree flag as it was.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        final RelatedComponentAndDirection[] relatedCompAndDir = getSelectedComponentInRelationsTable();
        setSelectionActionsEnabled(relatedCompAndDir.length > 0);

        if (relatedCompAndDir.length > 0) {
            INSTANCE.setCompSelectedInRelationTable(true);
            INSTANCE.setCompSelectedInModelTree(true);
        }
        else {
            INSTANCE.setCompSelectedInRelationTable(false);
        }
        // For each selected component in row order, the viewer and camera are called once; the
        // state event fires only once, after the loop, and only for a non-empty selection.
        if (relatedCompAndDir.length > 0) {
            for (int i = 0; i < relatedCompAndDir.length; i++) {
                final SEntity relatedComponent = relatedCompAndDir[i].getComponent();
                ComponentViewerPlugin.getInstance().viewComponent(relatedComponent);
                Java3dPlugin.getInstance().getCamera().lookAtComponent(relatedComponent, true);
            }

            INSTANCE.firePlugInStateChangedEvent(new UserDefinedPluginStateChangedEvent(this, null, INSTANCE,
                UserDefinedPluginStateChangedEvent.Type.SelectionChangedInRelationTable));

        }
    }

    private void setSelectionActionsEnabled(boolean enabled)
    {
        addToSelectionFromPanelAction.setEnabled(enabled);
        removeComponentsFromSelectionBasketAction.setEnabled(enabled);
        setRelationFromSelectionBasketAction.setEnabled(enabled);
    }

    /**
     * The table is cleared first, so null or empty input leaves an empty table and no
     * visualization.
     */
    void updateRelationsTable(SEntity[] entities)
    {
        getRelationTable().clear();
        if (entities != null && entities.length > 0) {
            // collect all components
            ArrayList<RelatedComponentAndDirection> componentsAndDirections =
                new ArrayList<RelatedComponentAndDirection>();
            // Collect related components!!

            ArrayList<RelationType> types = getRelationTypes();

            // Types form the outer loop and entities the inner one, so rows are grouped by type
            // before sorting; with two types checked and two entities, getRelated runs eight
            // times.
            for (RelationType type : types) {
                for (int i = 0; i < entities.length; i++) {
                    SortedSet<SEntity> forward = getRelated(entities[i], true, type);

                    fillComponentsAndDirections(componentsAndDirections, type, forward, true);

                    SortedSet<SEntity> backward = getRelated(entities[i], false, type);

                    fillComponentsAndDirections(componentsAndDirections, type, backward, false);
                }
            }

            // Collections.sort is stable, so rows with equal display names keep their type and
            // direction order from the loops.
            sortEntitiesWithDisplayName(componentsAndDirections);

            // The table is filled before visualize runs, because visualize reads the rows back
            // from the table.
            getRelationTable().addComponentsAndDirections(componentsAndDirections);

            visualize(entities);
        }
    }

    /**
     * Orders rows by their wrapped components using the shared display-name comparator.
     */
    private void sortEntitiesWithDisplayName(ArrayList<RelatedComponentAndDirection> componentsAndDirections)
    {
        Collections.sort(componentsAndDirections, new Comparator<RelatedComponentAndDirection>()
            {
                public int compare(RelatedComponentAndDirection o1, RelatedComponentAndDirection o2)
                {
                    return DisplayNameComparator.INSTANCE.compare(o1.getComponent(), o2.getComponent());
                }
            });

    }

    /**
     * Creates one row object per entity in the set, in the set's sorted order, tagged with the
     * given direction and relation type.
     */
    private void fillComponentsAndDirections(ArrayList<RelatedComponentAndDirection> componentsAndDirections,
                                             RelationType type,
                                             SortedSet<SEntity> set,
                                             boolean isForward)
    {
        for (SEntity sEntity : set) {
            RelatedComponentAndDirection componentAndDirection =
                new RelatedComponentAndDirection(sEntity, isForward, type);
            componentsAndDirections.add(componentAndDirection);
        }
    }

    /**
     * Only the first entity is added as the focus component; other selected entities are drawn
     * only if they also appear as table rows. The rows are read from the panel the plugin returns,
     * not through this.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void visualize(final Item[] entities)
    {
        final IComponent component = (IComponent)entities[0];

        final UserDefinedRelationsPanel panel = INSTANCE.getPanel();
        final ArrayList<RelatedComponentAndDirection> relatedCompAndDirFromRelationTable =
            panel.getRelationTable().getRelatedCompAndDirFromRelationTable();

        ArrayList<IComponent> components = new ArrayList<IComponent>();
        components.add(component);

        for (Iterator<RelatedComponentAndDirection> iterator = relatedCompAndDirFromRelationTable.iterator(); iterator.hasNext();) {
            RelatedComponentAndDirection relatedCompAndDir = iterator.next();
            components.add(relatedCompAndDir.getComponent());
        }

        // Before the base task draws, the override clears earlier visualizations, resets
        // highlighting and calls setVisible(false) on the visualizer.
        final ComponentVisualizationTask task = new ComponentVisualizationTask(components)
            {
                @Override
                public void visualize(VisualizationInterface v)
                {
                    v.clearVisualizations();
                    v.resetHighlighted();
                    v.setVisible(false);
                    super.visualize(v);
                }
            };
        final VisualizationPlugin visPlugin = VisualizationPlugin.getInstance();
        visPlugin.getVisualizer().visualize(task);
    }

    /**
     * Every checkbox toggle rebuilds the table from the current tree selection with the new set of
     * types. Unlike refreshRelationPanel, this also passes a selection of several entities.
     */
    public void actionPerformed(ActionEvent e)
    {
        updateRelationsTable(getSelectedNodeInModeltree());
    }

    /**
     * The relation is the item currently chosen in the plugin's combo box. The switch covers three
     * enum constants, and any other value yields an empty set.
     */
    private SortedSet<SEntity> getRelated(SEntity component, boolean forward, RelationType type)
    {
        final UserDefinedRelations relation = (UserDefinedRelations)INSTANCE.getRelationComboBox().getSelectedItem();
        switch (type) {
            // Automatic results exclude the user-related entities, so an entity related both ways
            // is listed only under User; automatic {A,B,C} with user {B} returns {A,C}.
            case Automatic: {
                SortedSet<SEntity> related = new TreeSet<SEntity>();
                component.getRelated(relation, forward, SEntity.class, 1, related);
                related.removeAll(component.getUserRelated(relation, forward, SEntity.class));
                return related;
            }
            case User:
                return component.getUserRelated(relation, forward, SEntity.class);

            case Unrelated:
                return component.getUserUnrelated(relation, forward, SEntity.class);

            default:
                return new TreeSet<SEntity>();
        }

    }

    /**
     * The list order, Automatic then User then Unrelated, fixes the loop order in
     * updateRelationsTable. If all boxes are unchecked, the list is empty and the table stays
     * empty, but visualize still runs for the first entity.
     */
    private ArrayList<RelationType> getRelationTypes()
    {
        final ArrayList<RelationType> types = new ArrayList<RelationType>(3);
        if (automaticCheckBox.isSelected()) {
            types.add(RelationType.Automatic);
        }
        if (relatedByUserCheckBox.isSelected()) {
            types.add(RelationType.User);
        }
        if (unrelatedCheckBox.isSelected()) {
            types.add(RelationType.Unrelated);
        }
        return types;
    }

    /**
     * Returns an empty array when nothing is selected or the selected row count exceeds the tree's
     * rows.
     */
    public SEntity[] getSelectedNodeInModeltree()
    {
        final HierarchyTree tree = getCustomRelationsComponentHierarchyPanel().getCurrentTree();
        final int[] row = tree.getSelectedRows();
        if (row.length > 0 && row.length <= tree.getRowCount()) {
            final ArrayList<SEntity> entities = new ArrayList<SEntity>(row.length);
            for (int i = 0; i < row.length; i++) {
                final IObjectTreeTableNode node = (IObjectTreeTableNode)tree.getValueAt(row[i], 0);
                // Nodes whose user object is not an SEntity are skipped, so the result can be
                // shorter than the selection; each entity added sets the plugin's model-tree flag.
                if (node != null && node.getUserObject() instanceof SEntity) {
                    SEntity entity = (SEntity)node.getUserObject();
                    INSTANCE.setCompSelectedInModelTree((entity != null));
                    entities.add(entity);
                }
            }
            return entities.toArray(new SEntity[entities.size()]);
        }
        return new SEntity[0];
    }

    /**
     * Refreshes only when exactly one entity is selected; with zero or several selected the table
     * keeps its current rows.
     */
    public void refreshRelationPanel()
    {
        final SEntity[] entities = getSelectedNodeInModeltree();
        if (entities.length == 1) {
            updateRelationsTable(entities);
        }
    }
    /**
     * Context menu for the relation table holding the plugin's unrelate and relate actions.
     */
    private final class RelationTablePopup extends SafPopupMenu
    {
        private static final long serialVersionUID = 1L;

        private RelationTablePopup()
        {
            super();
            add(INSTANCE.getUnrelateAction());
            add(INSTANCE.getRelateAction());
        }
    }

    /**
     * The PopupMenuListener base class decides when showPopup is called; the popup then opens at
     * the mouse point within the clicked component.
     */
    private final class RelationTableMenuMouseListener extends PopupMenuListener
    {

        public RelationTableMenuMouseListener()
        {
            super();
        }

        @Override
        public void showPopup(final MouseEvent e)
        {
            relationTablePopup.show(e.getComponent(), e.getX(), e.getY());
        }

        /**
         * The empty override replaces the base class's click handling, so a plain click on the
         * table does nothing here.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {

        }
    }
}
