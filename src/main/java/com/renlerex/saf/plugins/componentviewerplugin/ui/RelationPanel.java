package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.redox.DirectedRelation;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SRelatesToSpaces;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpatialElement;
import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;
import com.renlerex.sai.pmi.IObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.SortedSet;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The RelationPanel is used to show the relations that current component has. Those relations are
 * shown in a tree where you can navigate.
 */
public final class RelationPanel
    extends JPanel
    implements TreeSelectionListener, HierarchyListener
{
    /**
     * This panel is javax.swing's Object, which means it is serializable. Thus, there needs to be a
     * serial version uid.
     */
    private static final long serialVersionUID = 1L;

    // The tree table.
    private final IObjectTreeTable treeTable = new IObjectTreeTable();

    // The tree table model.
    private IObjectTreeTableModel treeTableModel = null;

    // The component whose relations are shown.
    private Item currentEntity;
    
    public IObjectTreeTable getTreeTable() {
    	return treeTable;
    }

    /**
     * Comparator for ordering relation lines alphabetically.
     */
    private static final Comparator<Object> RELATION_NAME_COMPARATOR = new Comparator<Object>()
    {
        // Orders relation rows by the same text the rows show. Two identical references give 0
        // before any name is looked up. Nulls come first: compare(null, x) is -1 and compare(x,
        // null) is 1.
        public int compare(Object o1, Object o2)
        {
            if (o1 == o2) {
                return 0;
            }
            else if (o1 == null) {
                return -1;
            }
            else if (o2 == null) {
                return 1;
            }
            else {
                String name1 = getRelationName(o1);
                String name2 = getRelationName(o2);
                return name1.compareTo(name2);
            }
        }

        // Classes use the localized class name and all other values use toString, matching
        // RelationTreeRelationNode.toString.
        private String getRelationName(Object o)
        {
            if (o instanceof Class<?>) {
                return SEntity.getLocalizedClassName((Class<?>)o);
            }
            else {
                return o.toString();
            }
        }
    };

    /**
     * Default constructor for constructing the panel.
     */
    public RelationPanel()
    {
        super(new BorderLayout());
        // This listener is used to custom entity and relation view handling.
        treeTable.addMouseListener(new PopupMenuListener()
        {
            @Override
			public void mouseClicked(MouseEvent e)
            {
                int selectedRow = treeTable.getSelectedRow();

                if (treeTableModel != null && selectedRow >= 0) {
                    Object value = treeTable.getValueAt(selectedRow, 0);
                    // Only a double click on an entity row opens that entity. Single clicks and
                    // clicks on relation rows change nothing here.
                    if (value instanceof RelationTreeEntityNode && e.getClickCount() == 2) {
                        // Double clicking the tree entity node.
                        Item entity =
                            (Item)((RelationTreeEntityNode)value).getUserObject();
                        // Clearing the model makes further clicks in this table do nothing until
                        // createAndShowTreeTable installs the model for the newly viewed
                        // component.
                        treeTableModel = null;
                        ComponentViewerPlugin.getInstance().viewComponent(entity);
                        if (entity instanceof SEntity) {
                        	// Only SEntity items can be framed by the 3D camera. Other items are
                        	// opened in the component viewer alone.
                        	Java3dPlugin.getInstance().getCamera().lookAtComponent((SEntity) entity, true);
                        }
                    }
                }
            }

			@Override
			public void showPopup(MouseEvent e) {
				// The popup uses the row under the pointer, not the selected row, so it works on a
				// right-click without any prior selection.
				int row = treeTable.rowAtPoint(e.getPoint()); 
				if (row >= 0) {
					Object value = treeTable.getValueAt(row, 0);
					UserDefinedRelations udr = null;
					if (value instanceof RelationTreeRelationNode) {
						RelationTreeRelationNode parent = (RelationTreeRelationNode) value;
						Object relation = parent.getUserObject();
						if (relation instanceof UserDefinedRelations) {
							udr = ((UserDefinedRelations) relation);
						} else if (SRelatesToSpaces.class.equals(relation)) {
							// SRelatesToSpaces rows open the same view as the NearestSpaces
							// user-defined relation.
							udr = UserDefinedRelations.NearestSpaces;
						}
					}
					if (udr != null && currentEntity instanceof SEntity) {
						SafPopupMenu menu = new SafPopupMenu();
						// The action is bound to the entity whose relations are shown, not to any
						// member of the clicked relation.
						ShowUserDefinedRelationsView action = new ShowUserDefinedRelationsView(udr, (SEntity) currentEntity);
						menu.add(action);
						menu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
			
        });
        // Tree must not have headers, just the items.
        treeTable.setTableHeader(null);
        // You can multiselect the leaf nodes in the tree.
        treeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Calls function valueChanged as selection changes.
        treeTable.addTreeSelectionListener(this);
        treeTable.setCellRenderer(new RelationTreeCellRenderer());
        treeTable.setRootVisible(false);
        add(Ui.createScrollPane(treeTable, -1, false), BorderLayout.CENTER);

        addHierarchyListener(this);
    }

    /**
     * Sets the component which will be displayed in the relation panel with all the related
     * components.
     * 
     * @param entity The entity which relations will be displayed in the panel.
     */
    public void setComponent(Item entity)
    {
        currentEntity = entity;
        // Hiding the table also marks the tree as needing a rebuild. hierarchyChanged builds a new
        // model only while the table is invisible, and createAndShowTreeTable makes it visible
        // again once the model is installed.
        treeTable.setVisible(false);
    }

    /**
     * @param showProgress If true, will show the progress bar of the nearest space calculation.
     */
    private void createAndShowTreeTable(boolean showProgress)
    {
    	if (showProgress) {
    		preCalculateNearestSpaceAndFederatedFloors();
    	}
        final Item itemToShow = currentEntity;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run()
            {
                // Runs on the event thread after any precalculation. If setComponent picked
                // another entity in the meantime, this request does nothing. Only a run whose
                // captured item still equals currentEntity installs a model, so an older, slower
                // build can never overwrite a newer one.
                if (itemToShow == currentEntity) {
                    treeTableModel =
                        new IObjectTreeTableModel(new RelationTreeRootNode(itemToShow));
                    // Making the table visible marks the tree as built, so hierarchyChanged will
                    // not rebuild it when the panel is shown again.
                    treeTable.setTreeTableModel(treeTableModel);
                    treeTable.setVisible(true);
                }
            }
        });
    }

    /**
     * Pre-calculates the nearest spaces and federated floors if they are not already available
     * (they are effectively cached). This method displays the progress bar directly when
     * component viewer perspective is opened in the case that is never opened before in the same
     * SMC session.
     */
    private void preCalculateNearestSpaceAndFederatedFloors()
    {
        // Pre-calculate nearest spaces and federated floors if they are not already available - they
        // are effectively cached
        if (currentEntity instanceof SProduct) {
            PerspectiveStatus status = Application.getApplication().getStatus();
            String progressName = 
                ComponentViewerPlugin.getInstance().getString("RelationPanel.UpdatingRelations");
            status.startProgress(progressName, 0);
            // The returned sets are discarded. These calls are made only so the relation data is
            // computed before the tree nodes ask for it.
            currentEntity.getRelated(SRelatesToSpaces.class);
            if (currentEntity instanceof SSpace) {
                // Force also nearest elements
                currentEntity.getRelated(SRelatesToSpaces.class, false);
            }
            // Federated floors are fetched in the backward direction for every product. Storeys
            // also fetch the forward direction.
            currentEntity.getRelated(UserDefinedRelations.FederatedFloors, false);
            if (currentEntity instanceof SBuildingStorey) {
                // Force also federated storeys
                currentEntity.getRelated(UserDefinedRelations.FederatedFloors, true);
            }
            status.endProgress(progressName);
        }
    }

    /**
     * Hierachy listener's implementation of the hierarchyChanged. Creates the tree table if the
     * panel is showing it for the first time. Shows the indicating progress bar if the nearest
     * spaces of the element has not been calculated earlier.
     * 
     * @param e The hierarchy event to listen to.
     */
    public void hierarchyChanged(HierarchyEvent e)
    {
        // Only changes in showing state matter. Other hierarchy events leave the tree unchanged.
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            if (isShowing() && !treeTable.isVisible()) {
            	// The worker and progress bar are used only for a product whose nearest spaces are
            	// not populated yet. Everything else builds the tree directly, without a progress
            	// bar.
            	if (currentEntity instanceof SProduct && !((SProduct)currentEntity).isPopulatedNearestSpaces()) {
            		SwingWorker worker = new SwingWorker("Updating Relations " + currentEntity + " "
                            + System.currentTimeMillis())
	                {
	                    @Override
						public Object construct()
	                    {
	                    	// construct runs on the worker thread, so the slow relation
	                    	// precalculation stays off the event thread. The tree itself is still
	                    	// built later on the event thread through invokeLater.
	                    	createAndShowTreeTable(true);
	                        return null;
	                    }
	                };
	
	                // Start the SwingWorker
	                worker.start();
            	} else {
            		createAndShowTreeTable(false);
            	}
            }
        }
    }
    
    /**
     * Selection listener for tree tables. Updates the action states when the selection is changed.
     * 
     * @param e Tree Selection Event
     */
    public void valueChanged(TreeSelectionEvent e) {
        // The view factory's panel is expected to be a DefaultComponentViewerPanel. The cast fails
        // for any other panel type.
        DefaultComponentViewerPanel panel =
            (DefaultComponentViewerPanel)ComponentViewerPlugin.getInstance().getViewFactory().getPanel();
        panel.updateSelectionActionState();
    }

    /**
     * The root node of the relation tree. It populates all related entities, that is, it finds all
     * relations of the given entity and makes subnodes under it. The children of this
     * RelationTreeRootNode will be RelationTreeRelationNode objects.
     */
    private static class RelationTreeRootNode
        extends IObjectTreeTableNode
    {
        public RelationTreeRootNode(Item item)
        {
            super(item);
            if (item instanceof SProduct) {
            	// The returned set is discarded. The call only makes the nearest spaces available
            	// before getChildren runs.
            	item.getRelated(SRelatesToSpaces.class);
            }
        }

        /**
         * Finds all relation classes and user defined relations of the given entity, thus
         * creating the first level (directly under the root node) of the relation tree.
         * 
         * @return Collection of the relation classes and user defined relations of the entity.
         */
        @Override
		protected Collection getChildren()
        {
        	Item item = (Item) getUserObject();
            Class[] classes = null;

            // If Entity View window is open, the correct IFC relations can be shown, bu if the
            // viewer is a component viewer, searching through the IFC:s takes a lot of unnecessary
            // resources.
            if (ComponentViewerPlugin.getInstance().getIsEntityViewerMode()) {
                // In entity viewer mode all relation classes are listed. Otherwise only the UI
                // relation classes of an SEntity are listed, and none for other items.
                classes = item.getRelationClasses();
            }
            else if (item instanceof SEntity) {
                classes = ((SEntity)item).getUIRelationClasses();
            }
            else {
                classes = new Class[0];
            }
            String[] userRelationNames = item.getUserRelations();
            UserDefinedRelations[] relations = new UserDefinedRelations[userRelationNames.length];
            boolean isNearestSpacesInList = false;
            for (int i = 0 ; i < userRelationNames.length ; i++) {
                String name = userRelationNames[i];
                // Each name must be the name of a UserDefinedRelations constant, as valueOf is
                // used without any fallback.
                relations[i] = UserDefinedRelations.valueOf(name);
                if (UserDefinedRelations.NearestSpaces == relations[i]) {
                	isNearestSpacesInList = true;
                }
            }

            // The children mix Class objects and UserDefinedRelations constants, which is why the
            // comparator and the relation node handle both.
            ArrayList<Object> children = new ArrayList<Object>(Arrays.asList(classes));
            children.addAll(Arrays.asList(relations));
            // When NearestSpaces is listed as a user-defined relation, the SRelatesToSpaces class
            // row is dropped so nearest spaces are not shown twice. The popup treats both the same
            // way.
            if (isNearestSpacesInList) {
            	children.remove(SRelatesToSpaces.class);
            }
            return children;
        }


        /**
         * Creates a new RelationTreeRelationNode which contains all the relations of the
         * specified type. The type is specified by relation.
         * 
         * @param relation Class of the relations to be found and put into a tree.
         * @return Constructed RelationTreeRelationNode
         */
        @Override
		protected IObjectTreeTableNode create(Object relation)
        {
            return new RelationTreeRelationNode((Item)getUserObject(), relation);
        }

        /**
         * Compares the type names of the relations.
         */
        @Override
		protected Comparator getComparator()
        {
            return RELATION_NAME_COMPARATOR;
        }
    }


    /**
     * This class is primarily used as an internal data structure to store all the relations of the
     * given entity in a tree. The class is general for all the relations. To construct a relation
     * tree, one must contruct a RelationTreeRootNode, which then uses
     * RelationTreeRelationNode objects to create the relation tree. The children of this
     * entity will be all the relations of the given type. In other words, the children of
     * RelationTreeRelationNode are RelationTreeEntityNodes.
     */
    private static class RelationTreeRelationNode
        extends IObjectTreeTableNode
    {
        // The item whose relations this node lists.
        private final Item entity;
        private final boolean isDirected;

        /**
         * Internal helper class for wrapping a matching entity with the direction of the relation
         * (forward or backward).
         */
        private static class IObjectAndDirection
            implements IObject
        {

            // The instance of the wrapped entity.
            private final IObject entity;
            // The direction of the relation in respect to the tree root
            private final boolean forward;

            IObjectAndDirection(IObject entity, boolean forward)
            {
                this.entity = entity;
                this.forward = forward;
            }

            public String getDisplayName()
            {
                return entity.getDisplayName();
            }

            public boolean isDeleted()
            {
                return entity.isDeleted();
            }
        }

        /**
         * Creates a new instance fo RelationTreeRelationNode
         * 
         * @param item The item whose relations are listed in this relation node.
         * @param relation Class type of the relations in this relation node.
         */
        public RelationTreeRelationNode(Item item, Object relation)
        {
            super(relation);
            entity = item;
            // Relation classes are directed only if they extend DirectedRelation, while
            // user-defined relations are always directed. This flag must agree with getChildren:
            // when it is set, create casts every child to IObjectAndDirection, and when it is not
            // set, the children arrive unwrapped from getRelated.
            if (relation instanceof Class<?>) {
                isDirected = DirectedRelation.class.isAssignableFrom((Class<?>)relation);
            }
            else {
                isDirected = true;
            }
        }

        /**
         * Sets the corresponding relation name as important text on the tree node.
         */
        public String toString()
        {
            Object userObject = getUserObject();
            if (userObject instanceof Class<?>) {
                Class<?> clazz = (Class<?>)userObject;
                return SEntity.getLocalizedClassName(clazz);
            }
            else {
                return userObject.toString();
            }
        }

        /**
         * Creates a new RelationTreeEntityNode with the specified entity. The
         * RelationTreeEntityNode will be a leaf node. It will have no children.
         * 
         * @param item IObject or IObjectAndDirection as a matching entity.
         * @return Constructed RelationTreeEntityNode
         */
        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            if (isDirected) {
                IObjectAndDirection eAndDir = (IObjectAndDirection)item;
                if (eAndDir.forward) {
                    return new RelationTreeEntityNode(eAndDir.entity, true);
                }
                else {
                    return new RelationTreeEntityNode(eAndDir.entity, false);
                }
            }
            else {
                return new RelationTreeEntityNode(item);
            }
        }

        /**
         * Finds all the related entities of the given type. These are collected and returned for
         * further use.
         * 
         * @return Collection of the related entities.
         */
        @Override
        protected Collection getChildren()
        {
            Object userObject = getUserObject();
            ArrayList<IObjectAndDirection> related = new ArrayList<IObjectAndDirection>();
            if (userObject instanceof Class<?>) {
                Class clazz = (Class)userObject;
                if (!isDirected) {
                    return entity.getRelated(clazz);
                }
                SortedSet<Item> forward = entity.getRelated(clazz, true);
                SortedSet<Item> backward = entity.getRelated(clazz, false);
                fillRelated(related, forward, backward);
            }
            else if (userObject instanceof Enum) {
                UserDefinedRelations relation = (UserDefinedRelations)userObject;
                SortedSet<Item> forward = entity.getRelated(relation, true);
                SortedSet<Item> backward = entity.getRelated(relation, false);
                fillRelated(related, forward, backward);
            }
            return related;
        }

        private void fillRelated(ArrayList<IObjectAndDirection> related,
                                 SortedSet<Item> forward,
                                 SortedSet<Item> backward)
        {
            // Forward matches come first, then backward ones. An item related in both directions
            // appears twice, once with each arrow icon.
            for (Item object : forward) {
                related.add(new IObjectAndDirection(object, true));
            }
            for (Item object : backward) {
                related.add(new IObjectAndDirection(object, false));
            }
        }
    }


    /**
     * Class for storing the actual matching entity in a tree. It is considered a leaf node. It will
     * display the name of the actual entity.
     */
    private static class RelationTreeEntityNode
        extends IObjectTreeTableNode
    {

        /**
         * This node is serializable. Thus, there needs to be a serial version uid.
         */
        private static final long serialVersionUID = 1L;
        private final boolean isDirected;
        private final boolean forward;

        /**
         * Creates an instance of RelationTreeEntityNode with the matching entity.
         * 
         * @param entity Instance of the matching entity.
         */
        public RelationTreeEntityNode(Object entity)
        {
            super(entity);
            // forward has no effect for undirected nodes, because the renderer checks isDirected
            // first.
            forward = true;
            isDirected = false;
        }

        public RelationTreeEntityNode(Object entity, boolean forward)
        {
            super(entity);
            this.forward = forward;
            isDirected = true;
        }

        /**
         * @return String The name of the matching entity.
         */
        @Override
        public String toString()
        {
            Object obj = getUserObject();
            if (obj instanceof Item) {
                Item item = (Item)obj;
                if (!item.isDeleted()) {
                    return item.getDisplayName();
                }
            }
            // Deleted items, and user objects that are not Items, fall back to the superclass
            // text.
            return super.toString();
        }

        public boolean isForward()
        {
            return forward;
        }

        public boolean isDirected()
        {
            return isDirected;
        }

        @Override
        protected IObjectTreeTableNode create(Object item)
        {
            // This should never be called, as this RelationTreeEntityNode don't have any children.
            return null;
        }

        /**
         * Checks if this RelationTreeEntityNode is a leaf node. This is always true for this
         * type of node.
         * 
         * @return boolean True if this node is a leaf, false otherwise.
         */
        @Override
        public boolean isLeaf()
        {
            return true;
        }

        /**
         * Finds the children of this RelationTreeEntityNode. Since it is a leaf node, it
         * doesn't have any children.
         * 
         * @return Collection Empty collection, since there are no children in this type of node.
         */
        @Override
        protected Collection getChildren()
        {
            return Collections.EMPTY_LIST;
        }
    }


    /**
     * This class is a cell renderer for the relation tree panel.
     */
    private static class RelationTreeCellRenderer
        extends DefaultTreeCellRenderer
    {

        /**
         * This renderer is javax.swing's Object, which means it is serializable. Thus, there needs
         * to be a serial version uid.
         */
        private static final long serialVersionUID = 1L;

        // Icons for connections
        private static final ImageIcon FORWARD_ICON;
        private static final ImageIcon BACKWARD_ICON;

        static {
            FORWARD_ICON = new ImageIcon(RelationPanel.class
                .getResource(ComponentViewerPlugin.getInstance().getString(
                    "RelationTreeRootNode.FORWARD_ICON")));
            BACKWARD_ICON = new ImageIcon(RelationPanel.class
                .getResource(ComponentViewerPlugin.getInstance().getString(
                    "RelationTreeRootNode.BACKWARD_ICON")));
        }

        private Font defaultFont = null;
        private Color defaultForeground;

        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            Component result =
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // The renderer component is reused for every cell. The font and colour it had on its
            // first call are kept and restored on each call, because without the reset the blue or
            // IFC colour of one row would carry over to the following rows.
            if (defaultFont == null) {
                defaultFont = this.getFont();
                defaultForeground = this.getForeground();
            }
            setFont(defaultFont);
            setForeground(defaultForeground);
            if (value instanceof RelationTreeEntityNode) {
                RelationTreeEntityNode node = (RelationTreeEntityNode)value;
                if (node.isDirected()) {
                    if (node.isForward()) {
                        // Only directed entity nodes get a direction icon. Undirected entity nodes
                        // keep the icon chosen by the superclass.
                        this.setIcon(FORWARD_ICON);
                    }
                    else {
                        this.setIcon(BACKWARD_ICON);
                    }
                    setForeground(Color.BLUE);
                }
            }
            else if (value instanceof RelationTreeRelationNode) {
                RelationTreeRelationNode parent = (RelationTreeRelationNode)value;
                Object relation = parent.getUserObject();
                // User-defined relations and SRelatesToSpaces keep the default colour. Every other
                // relation class is drawn in the colour used for IFC property sets. These are the
                // same two kinds of relation for which showPopup offers a menu.
                if (!(relation instanceof UserDefinedRelations)
                	&& !SRelatesToSpaces.class.equals(relation)) {
                    Color smcAttributesColor =
                        ComponentViewerPlugin.getInstance().getPropertySetSourceColor("IFC");
                    setForeground(smcAttributesColor);
                }
            }
            else if (leaf) {
                setIcon(getDefaultLeafIcon());
            }

            return result;
        }
    }


    private final class ShowUserDefinedRelationsView
    extends AbstractSafAction
{

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	private UserDefinedRelations relation;
	
	private SEntity entity;
	

	protected ShowUserDefinedRelationsView(UserDefinedRelations userDefinedRelations,
			SEntity entity) {
		super("ShowUserDefinedRelationsView", ComponentViewerPlugin.getInstance().getResources(),
				1);
		relation = userDefinedRelations;
		this.entity = entity;
        setEnabled(true);
	}

    public void performAction(ActionEvent e) {
		UserDefinedRelationsPlugin.getInstance().showRelationAndComponent(relation, entity);
	}
}

	/**
	 * Collects SElement and SSpatialElement objects from the selected rows and from all their
	 * descendants, so selecting a relation row selects every matching entity under it. The list is
	 * not de-duplicated: if a relation row and one of its children are both selected, that entity
	 * is added twice.
	 */
	public Collection getSelection() {
		ArrayList selection = new ArrayList();
		int[] selectedRows = treeTable.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			Object value = treeTable.getValueAt(selectedRows[i], 0);

			if (value instanceof IObjectTreeTableNode) {
				IObjectTreeTableNode node = (IObjectTreeTableNode)value;
				getSelection(node, selection);
			}
		}
		return selection;
	}
	private void getSelection(IObjectTreeTableNode node, ArrayList selection) {
		Object userObject = node.getUserObject();
		if (userObject != null && 
			(userObject instanceof SElement || userObject instanceof SSpatialElement) ) {
			selection.add(userObject);
		}
		
		Enumeration enumeration = node.children();
		while (enumeration.hasMoreElements()) {
			Object child = enumeration.nextElement();
			if (child instanceof IObjectTreeTableNode) {
				getSelection((IObjectTreeTableNode)child, selection);
			}
		}
	}	
	
}
