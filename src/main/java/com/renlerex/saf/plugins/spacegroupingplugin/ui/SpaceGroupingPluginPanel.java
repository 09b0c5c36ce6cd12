/*
 * Shows the buildings, storeys and space groups of the current model as a tree table, and lets the
 * user put the selected spaces into the shared selection. The root lists buildings that contain
 * any space group. Each building lists the storeys that contain one, each storey lists its
 * top-level space groups, and each space lists the spaces it groups, with children ordered by
 * SPACE_AND_COMPONENT_COMPARATOR. The selection actions come in pairs, and all of them read the
 * table's selected rows through getSelectedSpaces; one action of each pair also collects every
 * space below a selected row. A tree selection listener enables the actions and sends the chosen
 * object to the component viewer, and a left double click points the 3D camera at the selected
 * spaces.
 */
package com.renlerex.saf.plugins.spacegroupingplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.ui.EntityCellRenderer;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.DoublePropertyTableCellRenderer;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IObject;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.SortedSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

/**
 * Panel for showing groupings between spaces.
 *
 **/
public final class SpaceGroupingPluginPanel extends ViewPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * The popup menu shown when the user presses right button on the tree table.
     */
    private JPopupMenu popupMenu = null;

    /**
     * Built once in the constructor around a RootNode; the table created in getTreeTable renders
     * from it, and updateData passes it to the root's applyFilter.
     */
    private final IObjectTreeTableModel groupingTreeTableModel;

    /**
     * The classification has not been loaded yet.
     */
    public static final String CLASSIFICATION_NOT_LOADED = "CLASSIFICATION_NOT_LOADED";

    /**
     * Created lazily by getTreeTable, and every other method reaches it through that getter; the
     * constructor's call makes it non-null from construction on.
     */
    private IObjectTreeTable groupingTreeTable;
    /**
     * Recursive variants: their increment is each selected space row plus every space below it.
     * The public getters return these, and they fill the first three popup entries; their
     * constructors set no NAME or SHORT_DESCRIPTION here.
     */
    private final AddGroupingToSelectionAction addGroupingToSelectionAction = new AddGroupingToSelectionAction(true);
    private final RemoveGroupingFromSelectionAction removeGroupingFromSelectionAction = new RemoveGroupingFromSelectionAction(true);
    private final SetGroupingToSelectionAction setGroupingToSelectionAction = new SetGroupingToSelectionAction(true);

    // Action for the popup menu.
    private final AddGroupingToSelectionAction addGroupingToSelectionAction2 = new AddGroupingToSelectionAction(false);
    private final RemoveGroupingFromSelectionAction removeGroupingFromSelectionAction2 = new RemoveGroupingFromSelectionAction(false);
    private final SetGroupingToSelectionAction setGroupingToSelectionAction2 = new SetGroupingToSelectionAction(false);

    public SpaceGroupingPluginPanel(IView view,
                                    SpaceGroupingPlugin plugin)
    {
        super(view);

        // RootNode reads the current model from ProductModelHandlingPlugin each time its
        // getChildren runs, so the tree reflects whichever model is current at that moment.
        groupingTreeTableModel = new SpaceGroupingTreeTableModel(plugin, new RootNode());

        // Three cards, keyed by name: an empty panel under "NO_MODEL", the not-loaded message, and
        // the scrollable tree table under "MODEL". Calling getTreeTable below creates the table
        // with its renderers and listeners during construction.
        addCard(getEmptyPanel(), "NO_MODEL");
        addCard(getClassificationNotLoadedPanel(plugin), CLASSIFICATION_NOT_LOADED);

        addCard(Ui.createScrollPane(getTreeTable(), -1, false), "MODEL");
    }

    /**
     * Gets the text pane that displays the classification has not been loaded.
     *
     * @return the classification not loaded panel.
     */
    private JTextPane getClassificationNotLoadedPanel(SpaceGroupingPlugin plugin)
    {
        JTextPane textPane = new JTextPane();
        // The pane takes the panel's background and a 10-pixel empty border on each side; its text
        // comes from the plugin's resources.
        textPane.setEditable(false);
        textPane.setBackground(getBackground());
        textPane.setText(plugin.getString("SpaceGroupingPluginPanel.ClassificationNotLoaded"));
        textPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        return textPane;
    }

    /**
     * Returns the popup menu that appears when selecting an object and pushing the right mouse
     * button.
     *
     * @return the popup menu.
     */
    private JPopupMenu getPopupMenu()
    {
        // Built on first request and then reused, so the popup holds the same six action instances
        // that TreeTableSelectionListener enables and disables.
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();

            popupMenu.add(getAddToSelectionAction());
            popupMenu.add(getRemoveFromSelectionAction());
            popupMenu.add(getSetToSelectionAction());
            popupMenu.addSeparator();

            // Below the separator sit the non-recursive variants, which act only on the selected
            // space rows themselves.
            popupMenu.add(addGroupingToSelectionAction2);
            popupMenu.add(removeGroupingFromSelectionAction2);
            popupMenu.add(setGroupingToSelectionAction2);
        }

        return popupMenu;
    }

    /**
     * Gets the tree table.
     *
     * @return the tree table.
     */
    private IObjectTreeTable getTreeTable()
    {
        if (groupingTreeTable == null) {

            groupingTreeTable = new IObjectTreeTable(groupingTreeTableModel);

            // The tree column is found through the model's SPACE_COLUMN index and given a
            // preferred width of 300 pixels.
            TableColumn spaceColum = groupingTreeTable.getColumnModel().getColumn(
                SpaceGroupingTreeTableModel.SPACE_COLUMN);
            spaceColum.setPreferredWidth(300);

            // This names the renderer field declared further down, not the local declared on the
            // next lines. Instance field initializers run before the constructor body, so the
            // field is already set when the constructor calls getTreeTable.
            groupingTreeTable.setObjectTreeCellRenderer(renderer);

            final DoublePropertyTableCellRenderer renderer = new DoublePropertyTableCellRenderer();

            // The model reports AreaFormat as the class of AREA_COLUMN, so area cells are drawn by
            // the DoublePropertyTableCellRenderer registered here.
            groupingTreeTable.setDefaultRenderer(AreaFormat.class, renderer);
            groupingTreeTable.setDefaultRenderer(IComponent.class, new EntityCellRenderer());

            // Tree selection changes drive action enabling and the component viewer. Row selection
            // allows several separate ranges, which getSelectedSpaces reads back as row indices.
            groupingTreeTable.getTreeSelectionModel().addTreeSelectionListener(
                new TreeTableSelectionListener());
            groupingTreeTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            groupingTreeTable.addMouseListener(new PopupMenuListener()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Only a left double click zooms. showPopup opens the shared menu at the click
                    // position within the clicked component.
                    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                        zoomToSelected();
                    }
                }

                @Override
                public void showPopup(MouseEvent e)
                {
                    getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
                }
            });
        }

        return groupingTreeTable;
    }

    private void zoomToSelected()
    {
        // Only SSpace user objects are collected, so selected building and storey rows do not
        // affect the zoom.
        Collection spaces = getTreeTable().getSelectedUserObjects(
            false,
            SSpace.class);
        Java3dPlugin.getInstance().getCamera().lookAtComponents(spaces, true);
    }

    /**
     * Updates all the space data.
     */
    public void updateData()
    {
        // Deferred with invokeLater so that the filter and the repaint run on the Swing event
        // thread, even when updateData is called from another thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final IObjectTreeTableNode root = getTreeTable().getRoot();
                // The root reapplies a null filter against the model, and the table is then
                // repainted to show the result.
                root.applyFilter(null, groupingTreeTableModel);
                getTreeTable().repaint();
            }
        });
    }

    /**
     * Checks if the given container contains space groups.
     *
     * @param container the entity whose contained spaces are checked.
     * @return true if contains.
     */
    private static boolean containsSpaceGroups(Entity container)
    {
        // Gathers every SSpace the container reaches through SContains and returns true at the
        // first space group; an empty set gives false. RootNode uses this to drop buildings
        // without groups, and BuildingNode uses it to drop such storeys.
        SortedSet spaces = container.getRelated(SContains.class,
                                                true,
                                                SSpace.class,
                                                Integer.MAX_VALUE);

        for (Iterator iter = spaces.iterator(); iter.hasNext();) {
            SSpace space = (SSpace)iter.next();
            if (space.isSpaceGroup()) {
                return true;
            }
        }

        return false;
    }

    // If !recursive, then include only selected spacegroups.
    // If recursive, then in addition to spacegroups, include also their subspaces.
    private Collection getSelectedSpaces(boolean recursive)
    {
        int[] rows = getTreeTable().getSelectedRows();

        // With no selected rows, the shared immutable empty set is returned; the loop then never
        // runs, so nothing is added to it. Otherwise a HashSet removes duplicates.
        final Collection selection = (rows.length == 0) ? Collections.EMPTY_SET : new HashSet();

        for (int i = 0; i < rows.length; i++) {
            IObjectTreeTableNode node = (IObjectTreeTableNode)getTreeTable().getValueAt(
                rows[i],
                SpaceGroupingTreeTableModel.SPACE_COLUMN);

            // Recursive: the row's space and every space below it in the tree. Example: selecting
            // group G, which groups A and B, together with row A yields {G, A, B}, with A counted
            // once.
            if (recursive) {
                getUserObjects(node, selection, true);
            } else {
                // Non-recursive: only the row's own user object, and only if it is an SSpace, so
                // building and storey rows add nothing.
                final Object object = node.getUserObject();
                if (object instanceof SSpace) {
                    selection.add(object);
                }
            }
        }

        return selection;
    }

    /**
     * Depth-first walk that adds each SSpace user object to the caller's collection. Nodes that
     * are not spaces are skipped but still descended into, and with recursive false only the node
     * itself is checked.
     */
    private void getUserObjects(IObjectTreeTableNode node, Collection objects, boolean recursive)
    {
        final Object obj = node.getUserObject();
        if (obj instanceof SSpace) {
            objects.add(obj);
        }

        if (recursive) {
            for (int i = 0; i < node.getChildCount(); i++) {
                IObjectTreeTableNode child = (IObjectTreeTableNode)node.getChildAt(i);
                getUserObjects(child, objects, recursive);
            }
        }
    }

    /**
     * Passes every call straight to ItemTreeCellRenderer; getTreeTable installs it as the tree
     * column renderer.
     */
    private ItemTreeCellRenderer renderer = new ItemTreeCellRenderer()
    {
        private static final long serialVersionUID = 1L;

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }
    };

    /**
     * Orders children of storey and space nodes. Space groups come before plain spaces, and larger
     * groups come before smaller ones. Any space comes before a non-space, and display name
     * settles every remaining tie.
     */
    private static final Comparator SPACE_AND_COMPONENT_COMPARATOR =
        new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                if ((o1 instanceof SSpace) && (o2 instanceof SSpace)) {
                    SSpace s0 = (SSpace)o1;
                    SSpace s1 = (SSpace)o2;

                    if (s0.isSpaceGroup() && !s1.isSpaceGroup()) {
                        return -1;
                    } else if (!s0.isSpaceGroup() && s1.isSpaceGroup()) {
                        return 1;
                    } else if (s0.isSpaceGroup() && s1.isSpaceGroup()) {
                        // Counts the spaces each group reaches through Groups and negates the
                        // difference. Example: a group of 5 against a group of 3 gives diff 2 and
                        // returns -2, so the larger group sorts first; equal counts fall through
                        // to the name comparison.
                        int diff = s0.getRelated(Groups.class, true, SSpace.class).size()
                            - s1.getRelated(Groups.class, true, SSpace.class).size();
                        if (diff != 0) {
                            return -diff;
                        }
                    }
                } else if (o1 instanceof SSpace) {
                    // Only o1 is a space, so it goes before the non-space o2; the next branch is
                    // the mirror case.
                    return -1;
                } else if (o2 instanceof SSpace) {
                    return 1;
                }

                // Reached by two plain spaces, two groups of equal size, or two non-spaces.
                return IObjectTreeTableNode.DISPLAY_NAME_COMPARATOR.compare(o1, o2);
            }
        };

    /**
     * Node for showing spaces and components in a tree table.
     *
     **/
    private static class EntityNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;

        public EntityNode(SEntity entity)
        {
            super(entity);
        }

        protected Comparator getComparator()
        {
            return SPACE_AND_COMPONENT_COMPARATOR;
        }

        protected IObjectTreeTableNode create(Object item)
        {
            // Every child is wrapped as another EntityNode, so groups can nest to any depth.
            return new EntityNode((SEntity)item);
        }

        protected Collection getChildren()
        {
            // Children are the spaces this entity reaches through Groups with the flag true; a
            // space with no such relations becomes a leaf.
            Collection grouped = ((Entity)getUserObject()).getRelated(Groups.class,
                                                                      true,
                                                                      SSpace.class);
            return grouped;
        }
    }

    /**
     * Node for showing spaces in a tree table.
     *
     **/
    private static class StoreyNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;

        public StoreyNode(SBuildingStorey item)
        {
            super(item);
        }

        protected IObjectTreeTableNode create(Object item)
        {
            return new EntityNode((SEntity)item);
        }

        protected Collection getChildren()
        {
            SBuildingStorey storey = (SBuildingStorey)getUserObject();

            // Starts from all spaces the storey contains through SContains, then uses the iterator
            // to remove each one that is not a top-level group.
            SortedSet spaces = storey.getRelated(SContains.class,
                                                 true,
                                                 SSpace.class,
                                                 Integer.MAX_VALUE);

            // Keep only the top-level space groups.
            for (Iterator iter = spaces.iterator(); iter.hasNext();) {
                SSpace space = (SSpace)iter.next();
                // A space is kept only if it is a space group with no SSpace related through
                // Groups with the flag false, which is the reverse of the direction EntityNode
                // uses for children.
                if (space.isSpaceGroup()
                    && space.getRelated(Groups.class, false, SSpace.class).isEmpty()) {
                    ; // continue
                } else {
                    iter.remove();
                }
            }

            return spaces;
        }

        protected Comparator getComparator()
        {
            return SPACE_AND_COMPONENT_COMPARATOR;
        }
    }

    /**
     * Node for showing storeys in a tree table.
     *
     **/
    private static class BuildingNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;

        public BuildingNode(SBuilding building)
        {
            super(building);
        }

        protected IObjectTreeTableNode create(Object item)
        {
            // Storey rows are StoreyNodes, ordered by SBuildingStorey's storey comparator instead
            // of the space comparator.
            return new StoreyNode((SBuildingStorey)item);
        }

        protected Comparator getComparator()
        {
            return SBuildingStorey.STOREY_COMPARATOR;
        }

        protected Collection getChildren()
        {
            SBuilding building = (SBuilding)getUserObject();
            SortedSet storeys = building.getRelated(SContains.class,
                                                    true,
                                                    SBuildingStorey.class,
                                                    Integer.MAX_VALUE);

            for (Iterator iter = storeys.iterator(); iter.hasNext();) {
                SBuildingStorey storey = (SBuildingStorey)iter.next();
                // Storeys whose contained spaces include no space group are removed, so they do
                // not appear under the building.
                if (!containsSpaceGroups(storey))
                    iter.remove();
            }

            return storeys;
        }
    }

    /**
     * Root node for the tree table.
     *
     **/
    private class RootNode extends IObjectTreeTableNode
    {
        private static final long serialVersionUID = 1L;

        public RootNode()
        {
            // The root carries no user object of its own.
            super(null);
        }

        protected IObjectTreeTableNode create(Object item)
        {
            return new BuildingNode((SBuilding)item);
        }

        protected Collection getChildren()
        {
            // Reads the current model on each call; with no model the root has no children and the
            // table stays empty.
            Model m = ProductModelHandlingPlugin.getInstance().getCurrentModel();

            ArrayList buildings = new ArrayList();

            // Select the buildings that include spacegroups:
            if (m != null) {
                // Keeps each building that reaches at least one space group, in the order the
                // model's enumeration yields them.
                Enumeration buildingEnum = m.getEntities(SBuilding.class);
                while (buildingEnum.hasMoreElements()) {
                    SBuilding building = (SBuilding)buildingEnum.nextElement();
                    if (containsSpaceGroups(building)) {
                        buildings.add(building);
                    }
                }
            }

            return buildings;
        }
    }

    /**
     * Returns the action for adding the selected object's group to the current selection.
     *
     * @return the action for selection.
     */
    public Action getAddToSelectionAction()
    {
        return addGroupingToSelectionAction;
    }

    /**
     * Returns the action for removing the selected object's group from the current selection.
     *
     * @return the action for selection.
     */
    public Action getRemoveFromSelectionAction()
    {
        return removeGroupingFromSelectionAction;
    }

    /**
     * Returns the action for setting the selected object's group to be set to the current
     * selection.
     *
     * @return the action for selection.
     */
    public Action getSetToSelectionAction()
    {
        return setGroupingToSelectionAction;
    }

    /**
     * The three grouping actions differ only in base class and label key. Each one's getIncrement
     * reads the table's selection at call time, so one instance serves every place it is shown.
     */
    private class AddGroupingToSelectionAction extends AddToSelectionAction
    {
        private static final long serialVersionUID = 1L;
        private final boolean recursive;

        public AddGroupingToSelectionAction(boolean recursive)
        {
            this.recursive = recursive;
            // Only the non-recursive instance sets NAME and SHORT_DESCRIPTION, both to the same
            // localized string. This runs during the outer class's field initialization, so
            // SpaceGroupingPlugin.getInstance() must already return the plugin when the panel is
            // built.
            if (!recursive) {
                final ResourceBundle res = SpaceGroupingPlugin.getInstance().getResources();
                final String string = res.getString("AddGroupingToSelectionAction.NAME");
                putValue(NAME, string);
                putValue(SHORT_DESCRIPTION, string);
            }
        }

        public Collection getIncrement()
        {
            // Returns getSelectedSpaces with this action's recursive flag.
            return getSelectedSpaces(recursive);
        }
    }

    private class RemoveGroupingFromSelectionAction extends RemoveFromSelectionAction
    {
        private static final long serialVersionUID = 1L;
        private final boolean recursive;

        /**
         * Constructs a select action.
         */
        private RemoveGroupingFromSelectionAction(boolean recursive)
        {
            this.recursive = recursive;
            if (!recursive) {
                final ResourceBundle res = SpaceGroupingPlugin.getInstance().getResources();
                final String string = res.getString("RemoveGroupingFromSelectionAction.NAME");
                putValue(NAME, string);
                putValue(SHORT_DESCRIPTION, string);
            }
        }

        public Collection getIncrement()
        {
            return getSelectedSpaces(recursive);
        }
    }

    private class SetGroupingToSelectionAction extends SetToSelectionAction
    {
        private static final long serialVersionUID = 1L;
        private final boolean recursive;

        /**
         * Constructs a select action.
         */
        public SetGroupingToSelectionAction(boolean recursive)
        {
            this.recursive = recursive;
            if (!recursive) {
                final ResourceBundle res = SpaceGroupingPlugin.getInstance().getResources();
                final String string = res.getString("SetGroupingToSelectionAction.NAME");
                putValue(NAME, string);
                putValue(SHORT_DESCRIPTION, string);
            }
        }

        public Collection getIncrement()
        {
            return getSelectedSpaces(recursive);
        }
    }

    /**
     * Listener for enabling and disabling actions according to the current selection state of the
     * tree. Also notifies the component viewer about changes in selections.
     *
     */
    private class TreeTableSelectionListener implements TreeSelectionListener
    {
        /**
         * Last user object handled, compared by identity so that repeated events for the same
         * object change nothing.
         */
        private Object previousSelection = null;

        public void valueChanged(TreeSelectionEvent e)
        {
            final TreePath path = e.getNewLeadSelectionPath();
            // A null lead path means nothing is selected; otherwise the selection is the user
            // object of the path's last node.
            final Object selection = path != null ? ((IObjectTreeTableNode)path.getLastPathComponent()).getUserObject()
                                                 : null;

            // All six actions are enabled when a lead path exists and disabled when it is null.
            // Example: clearing the selection after choosing a space gives null, which differs
            // from that space, so every action is disabled.
            if (selection != previousSelection) {
                final boolean selected = path != null;

                addGroupingToSelectionAction.setEnabled(selected);
                removeGroupingFromSelectionAction.setEnabled(selected);
                setGroupingToSelectionAction.setEnabled(selected);

                addGroupingToSelectionAction2.setEnabled(selected);
                removeGroupingFromSelectionAction2.setEnabled(selected);
                setGroupingToSelectionAction2.setEnabled(selected);

                previousSelection = selection;

                // Only IObject selections reach the component viewer; a null selection leaves the
                // viewer as it was.
                if (selection instanceof IObject) {
                    ComponentViewerPlugin.getInstance().viewComponent((IObject)selection);
                }
            }
        }
    }
}
